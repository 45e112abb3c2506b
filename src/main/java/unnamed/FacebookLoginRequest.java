/*
 * Logs in with a social token by posting it with platform facebook to the social login URL, asking
 * for wallet and social login data to be included. The reply is parsed as UserData, with
 * UserData.JsonAdapter registered for that class. Auth and login are both required, so send waits
 * for an access token and a 401 is not resent.
 */
package unnamed;

import com.global.foodpanda.android.data.models.account.UserData;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginRequest extends ApiRequest<UserData> {
    private String socialToken;

    public FacebookLoginRequest(String socialToken, final LoadingEvents.LoadingListener host,
                                ResponseListener<UserData> listener) {
        super(1, ApiUrls.appendQuery(ApiUrls.socialLoginUrl(),
                "include=wallet,social_login"), withNullsExcluded(
                socialToken), listener, host,
                new TypeToken<UserData>() {
                }.getType());
        // Kept so newInstance can rebuild the request, which registers the adapter again in its
        // own constructor.
        this.socialToken = socialToken;
        setTypeAdapter(new UserData.JsonAdapter(), UserData.class);
    }

    /**
     * social_token is left out when null, giving a body with only platform. Each put has its own
     * try, so a failure on the token still adds platform.
     */
    private static String withNullsExcluded(String socialToken) {
        JSONObject loginRequestBody = new JSONObject();

        if (socialToken != null) {
            try {
                loginRequestBody.put("social_token", socialToken);
            } catch (JSONException e) {
            }
        }

        try {
            loginRequestBody.put("platform", "facebook");
        } catch (JSONException e) {
        }

        return loginRequestBody.toString();
    }

    @Override
    protected ApiRequest<UserData> newInstance() {
        return new FacebookLoginRequest(socialToken, localeHost,
                listener);
    }

    @Override
    protected boolean isAuthRequired() {
        return true;
    }

    @Override
    protected int getMessageResId() {
        return R.string.NEXTGEN_LOG_IN;
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }
}
