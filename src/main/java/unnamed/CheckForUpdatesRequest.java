/*
 * Fetches a JSON document from a fixed URL, which a system property can override, and turns its
 * "update" object into a string-to-string map. parseBody decodes the body with the charset named
 * in the response headers. Whenever the body parses to a non-null element, it stores the map in
 * SessionStorage, and it passes the same map to the listener. A copy rebuilt by newInstance has
 * caching switched off.
 */
package unnamed;

import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import com.google.gson.JsonParseException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class CheckForUpdatesRequest extends ApiRequest<HashMap<String, String>> {
    public CheckForUpdatesRequest(ResponseListener<HashMap<String, String>> listener,
                                  LoadingEvents.LoadingListener loadingListener) {
        super(0, System.getProperty("hellofood.update.url", "https://api.shop.example/uploads/update.json"), null,
                listener, loadingListener, new TypeToken<HashMap<String, String>>() {
        }.getType());
    }

    @Override
    protected ApiRequest<HashMap<String, String>> newInstance() {
        CheckForUpdatesRequest checkForUpdatesRequest =
                new CheckForUpdatesRequest(this.listener, localeHost);
        checkForUpdatesRequest.setShouldCache(false);
        return checkForUpdatesRequest;
    }

    @Override
    protected int getMessageResId() {
        return 0;
    }

    @Override
    protected NetworkResponse<HashMap<String, String>> parseBody(RawResponse response) {
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            JsonElement jsonElement = new JsonParser().parse(jsonString);

            // Stays null when the body has no "update" key, so SessionStorage and the listener
            // both receive null rather than an empty map.
            HashMap updatesMap = null;


            if(jsonElement != null) {

                JsonObject jsonObject = jsonElement.getAsJsonObject();
                // Only the "update" member is converted and other top-level members are ignored;
                // for a body such as {"update":{"a":"b"}} the map holds a mapped to b.
                if (jsonObject != null && jsonObject.has("update")) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<HashMap<String, String>>() {
                    }.getType();
                    updatesMap = gson.fromJson(jsonObject.get("update"), type);
                }

                SessionStorage.setForceUpdate(updatesMap);
            }

            return NetworkResponse.success(updatesMap,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException uee) {
            return NetworkResponse.error(new ParseError(uee));
        } catch (JsonParseException jpe) {
            return NetworkResponse.error(new ParseError(jpe));
        }
    }
}
