/*
 * Sends a caller-built JSON body with method code 1 to the newsletter URL and parses the reply as
 * a String. Login is required and auth is explicitly not, and the body object is kept for
 * newInstance.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class UpdateCityRequest extends ApiRequest<String> {

    private JSONObject body;

    @Override
    protected int getMessageResId() {
        return 0;
    }

    @Override
    protected ApiRequest<String> newInstance() {
        return new UpdateCityRequest(body, listener, localeHost);
    }

    /**
     * Returns false explicitly, while isLoginRequired below returns true.
     */
    @Override
    protected boolean isAuthRequired() {
        return false;
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    public UpdateCityRequest(JSONObject body, ResponseListener<String> listener, LoadingEvents.LoadingListener localeHost) {
        super(1, ApiUrls.newsletterUrl(), body.toString(), listener, localeHost, new TypeToken<String>() {
        }.getType());
        this.body = body;

    }
}
