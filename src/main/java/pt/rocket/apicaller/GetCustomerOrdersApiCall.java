/*
 * Searches the customer's orders and converts the response's "data" array into CustomerOrder
 * objects in array order, logging the count first. The shared instance comes from getSingleton.
 */
package pt.rocket.apicaller;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.Log;
import pt.rocket.framework.objects.CustomerOrder;

public class GetCustomerOrdersApiCall extends BaseApiCaller {

    /*
     * Primary fields
     */
    public static final String API_URL = "order/search";
    private static GetCustomerOrdersApiCall singleton;

    /*
     * Constructor
     */
    protected GetCustomerOrdersApiCall(String api_url) {
        super(api_url);
    }
    
    @Override
    protected Object getObject(JSONObject json_creations) {
        ArrayList<CustomerOrder> parsed_items = new ArrayList<CustomerOrder>();
        try {
            JSONArray orderArray = json_creations.getJSONArray("data");
            final int orderArrayLength = orderArray.length();
            // Logs the element count before parsing, so the logged number can be higher than the
            // size of the returned list when parsing fails.
            Log.d("orders", "Goind to parse the orders. #orders = " + orderArrayLength);
            for (int j = 0; j < orderArrayLength; j++) {
                CustomerOrder order = new CustomerOrder();
                order.initialize(orderArray.getJSONObject(j));
                parsed_items.add(order);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parsed_items;
    }

    public static GetCustomerOrdersApiCall getSingleton() {
        if (singleton == null) {
            singleton = new GetCustomerOrdersApiCall(API_URL);
        }
        return singleton;
    }

}
