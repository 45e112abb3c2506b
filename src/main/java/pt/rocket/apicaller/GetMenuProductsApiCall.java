/*
 * Fetches the products of a menu and converts the response's "data" array into Product objects in
 * array order. The shared instance comes from getSingleton.
 */
package pt.rocket.apicaller;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.objects.Product;

public class GetMenuProductsApiCall extends BaseApiCaller {

    /*
     * Primary fields
     */
    public static final String API_URL = "menu/getproducts";
    private static GetMenuProductsApiCall singleton = null;

    /*
     * Constructor
     */
    protected GetMenuProductsApiCall(String api_url) {
        super(api_url);
    }
    
    @Override
    protected Object getObject(JSONObject json_creations) {
        ArrayList<Product> productsList = new ArrayList<Product>();
        try {
            JSONArray menuArray = json_creations.getJSONArray("data");
            final int menuArrayLength = menuArray.length();
            // One Product per element; an empty array yields an empty list.
            for (int i = 0; i < menuArrayLength; i++) {
                Product product = new Product();
                product.initialize(menuArray.getJSONObject(i));
                productsList.add(product);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any failure discards the products already parsed, so callers get either the full
            // list or null, never a partial one.
            productsList = null;
        }
        return productsList;
    }

    public static GetMenuProductsApiCall getSingleton() {
        if (singleton == null) {
            singleton = new GetMenuProductsApiCall(API_URL);
        }
        return singleton;
    }

}
