/*
 * Sends a password change as JSON with method 2 to the password URL, asking for wallet, social
 * login and OAuth access token data to be included, and parses the reply as UserData. No adapter
 * is set here, but fromJson always registers UserData.JSON_ADAPTER. Auth is required, so a 401 is
 * not resent.
 */
package unnamed;

import com.global.foodpanda.android.data.models.account.UserData;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class UpdatePasswordRequest extends ApiRequest<UserData> {
    private final JSONObject requestBody;

    public UpdatePasswordRequest(JSONObject requestBody, final LoadingEvents.LoadingListener host,
                                 ResponseListener<UserData> listener) {
        super(2, ApiUrls.appendQuery(ApiUrls.passwordUrl(),
                "include=wallet,social_login,oauth_access_token"), requestBody.toString(), listener, host,
                new TypeToken<UserData>() {
                }.getType());
        this.requestBody = requestBody;
    }

    @Override
    protected ApiRequest<UserData> newInstance() {
        return new UpdatePasswordRequest(requestBody, localeHost, listener);
    }

    @Override
    protected boolean isAuthRequired() {
        return true;
    }

    @Override
    protected int getMessageResId() {
        return R.string.NEXTGEN_UPDATING_PASSWORD;
    }
}
