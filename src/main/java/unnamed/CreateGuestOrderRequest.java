/*
 * Posts a guest order as JSON to the guest creation URL and parses the reply as a GuestUser.
 */
package unnamed;

import com.global.foodpanda.android.data.models.checkout.GuestUser;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class CreateGuestOrderRequest extends ApiRequest<GuestUser> {
    /**
     * Kept so newInstance can rebuild the request from the same object.
     */
    JSONObject requestBody;

    public CreateGuestOrderRequest(JSONObject requestBody,
                                   final LoadingEvents.LoadingListener host,
                                   ResponseListener<GuestUser> listener) {
        super(1, ApiUrls.createGuestUrl(), requestBody.toString(), listener, host,
                new TypeToken<GuestUser>() {
                }.getType());
        this.requestBody = requestBody;
    }

    @Override
    protected ApiRequest<GuestUser> newInstance() {
        return new CreateGuestOrderRequest(requestBody, localeHost, listener);
    }

    @Override
    protected int getMessageResId() {
        return R.string.NEXTGEN_CREATING_ORDER;
    }

    /**
     * Login is required but auth is not, so send waits for an access token and a 401 resends one
     * copy through refreshAndRetry.
     */
    @Override
    protected boolean isLoginRequired() {
        return true;
    }
}
