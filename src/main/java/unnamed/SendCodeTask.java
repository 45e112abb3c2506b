/*
 * Posts a fixed body whose "topic" is "sms-verification" to the help request URL, expects no
 * response body (Void) and flags the call as requiring both login and auth.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class SendCodeTask extends ApiRequest<Void> {

    @Override
    protected int getMessageResId() {
        return 0;
    }


    public SendCodeTask(ResponseListener<Void> listener, LoadingEvents.LoadingListener localeHost) {
        super(1, ApiUrls.helpRequestUrl(), buildPostData(), listener, localeHost, new TypeToken<Void>(){}.getType());
    }

    /**
     * The body does not depend on any input, so newInstance needs only the listener and
     * localeHost.
     */
    private static String buildPostData(){
        JSONObject json = new JSONObject();
        try {
            json.put("topic", "sms-verification");
        } catch (JSONException e) {
            /* ignore */
        }
        return json.toString();
    }

    @Override
    protected ApiRequest<Void> newInstance() {
        return new SendCodeTask(listener, localeHost);
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    @Override
    protected boolean isAuthRequired() {
        return true;
    }
}
