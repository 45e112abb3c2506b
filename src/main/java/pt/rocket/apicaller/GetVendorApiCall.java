/*
 * Requests one vendor from "vendor/getvendorbyid" and turns the first element of the response's
 * "data" array into a Vendor, through one instance that is created lazily and then reused.
 */
package pt.rocket.apicaller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.objects.Vendor;

public class GetVendorApiCall extends BaseApiCaller {
    public final static String API_URL = "vendor/getvendorbyid";

    private static GetVendorApiCall singleton = null;

    protected GetVendorApiCall(String url) {
        super(url);
    }

    @Override
    protected Object getObject(JSONObject jsonObject) {

        Vendor vendor = new Vendor();
        JSONArray jsonVendorsArray;
        try {
            jsonVendorsArray = jsonObject.getJSONArray("data");
            // Only index 0 is read and any later elements are ignored; a missing or empty array
            // throws JSONException, which turns the result into null.
            vendor.initialize(jsonVendorsArray.getJSONObject(0));

        } catch (JSONException e) {
            vendor = null;
            e.printStackTrace();
        }

        return vendor;
    }

    public static GetVendorApiCall getSingleton() {
        if (singleton == null) {
            singleton = new GetVendorApiCall(API_URL);
        }
        return singleton;
    }
}
