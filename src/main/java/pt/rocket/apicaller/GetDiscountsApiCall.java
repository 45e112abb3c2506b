/*
 * Fetches discounts and keeps only those that initialize successfully from the response's "data"
 * array. The shared instance comes from getSingleton.
 */
package pt.rocket.apicaller;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.objects.ShoppingCartDiscount;

public class GetDiscountsApiCall extends BaseApiCaller {

    /*
     * Primary fields
     */
    public static final String API_URL = "vendor/getdiscounts";
    private static GetDiscountsApiCall singleton = null;

    /*
     * Constructor
     */
    protected GetDiscountsApiCall() {
        super(API_URL);
    }

    @Override
    protected Object getObject(JSONObject json_creations) {
        ArrayList<ShoppingCartDiscount> discounts = new ArrayList<ShoppingCartDiscount>();
        try {
            JSONArray discountArray = json_creations.getJSONArray("data");
            // length() is re-read on every pass; the array is not changed in the loop, so this has
            // no effect on the result.
            for (int i = 0; i < discountArray.length(); i++) {
                JSONObject discObj = discountArray.getJSONObject(i);
                ShoppingCartDiscount disc = new ShoppingCartDiscount();
                // Elements whose initialize returns false are skipped, not fatal. Three elements
                // with the middle one rejected give a list of two.
                if (disc.initialize(discObj)) {
                    discounts.add(disc);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return discounts;
    }
    
    public static GetDiscountsApiCall getSingleton() {
        if (singleton == null) {
            singleton = new GetDiscountsApiCall();
        }
        return singleton;
    }

}
