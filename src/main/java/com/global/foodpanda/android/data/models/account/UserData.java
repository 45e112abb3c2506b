/*
 * A customer model kept as one sorted string map, with a custom Gson adapter. Reading keeps only
 * the primitive top-level JSON values, as strings, then reads email and can_change_password from
 * that map. It separately parses the social_login and oauth_access_token objects. Writing reverses
 * this: every map entry becomes a string property, then social_login and, when present,
 * oauth_access_token are added. The seven map fields are one shared instance, so a change made
 * through any of them is visible through all.
 */
package com.global.foodpanda.android.data.models.account;

import com.global.foodpanda.android.data.models.OAuthData;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A customer: the flat customer object (id, email, first_name, last_name, mobile_number,
 * mobile_country_code, sms_verification_needed, form fields...) as strings, plus the OAuth token
 * issued with it ("oauth_access_token") and its social logins ("social_login", by platform).
 * fields, details, attributes, mobileInfo, mobileData, values and data are the same map.
 */
@com.google.gson.annotations.JsonAdapter(UserData.JsonAdapter.class)
public class UserData {
    /**
     * The adapter holds no state, so one shared instance is enough; Gson builds its own instance
     * from the class annotation.
     */
    public static final JsonAdapter JSON_ADAPTER = new JsonAdapter();

    public final TreeMap<String, String> fields;
    public final TreeMap<String, String> details;
    public final TreeMap<String, String> attributes;
    public final TreeMap<String, String> mobileInfo;
    public final TreeMap<String, String> mobileData;
    public final TreeMap<String, String> values;
    public final TreeMap<String, String> data;
    public final String email;
    public final boolean canChangePassword;
    public OAuthData oauthData;
    private HashMap<String, SocialConnect> socialConnects = new HashMap<String, SocialConnect>();

    public UserData(TreeMap<String, String> map) {
        // No copy is made: the caller's map becomes all seven fields, so later changes to it show
        // up here. email and canChangePassword are read once and stay fixed.
        fields = details = attributes = mobileInfo = mobileData = values = data = map;
        email = map.get("email");
        // parseBoolean is true only for "true" in any case; a missing key gives null and so false.
        canChangePassword = Boolean.parseBoolean(map.get("can_change_password"));
    }

    public SocialConnect getSocialConnect(String platform) {
        return socialConnects.get(platform);
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use only the map, so the token and the social logins do not count.
        return o instanceof UserData && fields.equals(((UserData) o).fields);
    }

    @Override
    public int hashCode() {
        return fields.hashCode();
    }

    public static class JsonAdapter extends TypeAdapter<UserData> {
        @Override
        public void write(JsonWriter out, UserData user) throws IOException {
            if (user == null) {
                out.nullValue();
                return;
            }
            // A plain Gson writes the nested values, so they follow default rules and do not pass
            // through this adapter.
            Gson gson = new Gson();
            JsonObject object = new JsonObject();
            for (Map.Entry<String, String> entry : user.fields.entrySet()) {
                object.addProperty(entry.getKey(), entry.getValue());
            }
            // social_login is always written, as {} when there are no logins, because the map
            // starts empty and only read replaces it.
            object.add("social_login", gson.toJsonTree(user.socialConnects));
            if (user.oauthData != null) {
                object.add("oauth_access_token", gson.toJsonTree(user.oauthData));
            }
            gson.toJson(object, out);
        }

        @Override
        public UserData read(JsonReader in) throws IOException {
            // A JSON null or any non-object value gives null, after the whole value has been read.
            JsonElement element = new JsonParser().parse(in);
            if (!element.isJsonObject()) {
                return null;
            }
            Gson gson = new Gson();
            TreeMap<String, String> map = new TreeMap<String, String>();
            JsonObject object = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                // Nested objects, arrays and JSON nulls are skipped, and numbers and booleans
                // become strings. E.g. {"id": 7, "social_login": {...}} puts only "id" -> "7" in
                // the map.
                if (entry.getValue().isJsonPrimitive()) {
                    map.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
            UserData user = new UserData(map);
            // A social_login that is missing or is not an object leaves the empty map; otherwise
            // the parsed map replaces it.
            if (object.has("social_login") && object.get("social_login").isJsonObject()) {
                user.socialConnects = gson.fromJson(object.get("social_login"),
                        new TypeToken<HashMap<String, SocialConnect>>() {}.getType());
            }
            // oauthData stays null unless oauth_access_token is an object. The parsed token keeps
            // the JSON's created_at, or the parse time when that key is absent.
            if (object.has("oauth_access_token") && object.get("oauth_access_token").isJsonObject()) {
                user.oauthData = gson.fromJson(object.get("oauth_access_token"), OAuthData.class);
            }
            return user;
        }
    }
}
