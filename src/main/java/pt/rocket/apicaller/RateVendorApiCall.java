/*
 * Posts to "vendor/createrating" and reads back only the top-level "status" flag.
 */
package pt.rocket.apicaller;

import org.json.JSONObject;

public class RateVendorApiCall extends BaseApiCaller {
    public final static String API_URL = "vendor/createrating";

    private static RateVendorApiCall singleton;

    protected RateVendorApiCall(String url) {
        super(url);
    }

    @Override
    protected Object getObject(JSONObject jsonObject) {
        // optBoolean gives false when "status" is missing or cannot be read as a boolean, so no
        // JSONException escapes here.
        return jsonObject.optBoolean("status");
    }

    public static RateVendorApiCall getSingleton() {
        if (singleton == null) {
            singleton = new RateVendorApiCall(API_URL);
        }
        return singleton;
    }

}
