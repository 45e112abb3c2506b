/*
 * Reads a vendor's "delivering" flag from the first "data" element of a "vendor/search" response
 * and returns it as a boxed Boolean.
 */
package pt.rocket.apicaller;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVendorStatusApiCall extends BaseApiCaller {
    public final static String API_URL = "vendor/search";

    private static GetVendorStatusApiCall singleton = null;

    protected GetVendorStatusApiCall(String url) {
        super(url);
    }

    @Override
    protected Object getObject(JSONObject jsonObject) {

        boolean result;

        try {
            // A missing or empty "data" array, or a missing or non-boolean "delivering" key,
            // throws JSONException, so the result falls back to false.
            result = ((JSONObject) jsonObject.getJSONArray("data")
                    .get(0)).getBoolean("delivering");
        } catch (JSONException e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    public static GetVendorStatusApiCall getSingleton() {
        if (singleton == null) {
            singleton = new GetVendorStatusApiCall(API_URL);
        }
        return singleton;
    }

}
