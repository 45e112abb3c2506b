/*
 * Logs the customer out at "customer/logout/" and returns the response's top-level "status" flag.
 */
package pt.rocket.apicaller;

import org.json.JSONObject;

public class LogoutApiCall extends BaseApiCaller {
    public final static String API_URL = "customer/logout/";

    private static LogoutApiCall singleton;

    protected LogoutApiCall(String url) {
        super(url);
    }

    @Override
    protected Object getObject(JSONObject jsonObject) {
        // The shared token is cleared whatever the response says, so a failed logout still drops
        // it; a missing "status" yields false.
        BaseApiCaller.customerToken = "";
        return jsonObject.optBoolean("status");
    }

    public static LogoutApiCall getSingleton() {
        if (singleton == null) {
            singleton = new LogoutApiCall(API_URL);
        }
        return singleton;
    }

}
