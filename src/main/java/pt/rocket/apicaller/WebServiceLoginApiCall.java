/*
 * Authenticates at "auth/webservice/": makeCall posts fixed credentials, and processMessage reads
 * the session token from the first "data" element into the inherited sessionToken and sets
 * isAuthenticated.
 */
package pt.rocket.apicaller;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceLoginApiCall extends BaseApiCaller {

    public final static String API_URL = "auth/webservice/";

    private static WebServiceLoginApiCall singleton = null;

    protected WebServiceLoginApiCall(String url) {
        super(url);
    }

    @Override
    protected Object getObject(JSONObject dataObject) {
        return "";
    }

    @Override
    protected Object processMessage(String result, int responseStatus) {
        // The flag is set before delegating, so the base processing already sees it.
        overrideOnCompletedListerner = true;
        Object object = super.processMessage(result, responseStatus);

        // On success the token replaces the base result as the returned object.
        if (status) {
            try {
                sessionToken = jsonObject.getJSONArray("data").getJSONObject(0).getString("session_token");

                isAuthenticated = true;
                object = sessionToken;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A failed status clears the token but leaves isAuthenticated unchanged.
            sessionToken = "";
        }

        return object;
    }

    public static WebServiceLoginApiCall getSingleton() {
        if (singleton == null) {
            singleton = new WebServiceLoginApiCall(API_URL);
        }
        return singleton;
    }

    @Override
    public boolean makeCall(final HashMap<?, ?> ignore, final onCompletedListerner<Object> callListener) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", "YOUR_WS_USERNAME");
        params.put("password", "YOUR_WS_PASSWORD");

        // The passed map is ignored; the result is true whatever postCaller does.
        postCaller(WebServiceLoginApiCall.API_URL, params, callListener);

        return true;
    }

}
