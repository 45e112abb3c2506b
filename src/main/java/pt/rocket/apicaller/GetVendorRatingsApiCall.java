/*
 * Fetches vendor ratings from "vendor/searchrating" and turns each element of the response's
 * "data" array into a VendorRating, returning them in response order as an ArrayList.
 */
package pt.rocket.apicaller;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.objects.VendorRating;

public class GetVendorRatingsApiCall extends BaseApiCaller {

    public final static String API_URL = "vendor/searchrating";
    private static GetVendorRatingsApiCall singleton;

    protected GetVendorRatingsApiCall(String url) {
        super(url);
    }

    @Override
    protected Object getObject(JSONObject jsonObject) {
        // The list exists before parsing starts, so the method never returns null; a missing
        // "data" array gives an empty list.
        ArrayList<VendorRating> vendorRatings = new ArrayList<>();
        JSONObject temp;

        JSONArray dArray;

        try {
            dArray = jsonObject.getJSONArray("data");

            for (int i = 0; i < dArray.length(); i++) {
                VendorRating vendorRating = new VendorRating();
                // If element i is not a JSON object, getJSONObject throws and the loop stops
                // there, but the ratings already added are still returned; a failure at index 2
                // keeps ratings 0 and 1.
                temp = dArray.getJSONObject(i);
                vendorRating.initialize(temp);
                vendorRatings.add(vendorRating);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return vendorRatings;
    }

    public static GetVendorRatingsApiCall getSingleton() {

        if (singleton == null) {
            singleton = new GetVendorRatingsApiCall(API_URL);
        }
        return singleton;
    }

}
