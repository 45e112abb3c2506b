package pt.rocket.apicaller;

import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.objects.Order;

/**
 * Fetches one order's details and builds an Order from the first element of the response's "data"
 * array. Unlike the other callers here, the constructor is public, so instances can also be made
 * outside getSingleton.
 */
public class GetCustomerOrderDetailsApiCall extends BaseApiCaller {

    /*
     * Primary fields
     */
    public static final String API_URL = "order/get";
    private static GetCustomerOrderDetailsApiCall singleton;

    /*
     * Constructor
     */
    public GetCustomerOrderDetailsApiCall(String api_url) {
        super(api_url);
    }
    
    @Override
    protected Object getObject(JSONObject json_creations) {
    	Order order = new Order();
        try {
			JSONObject orderDetailsObj = json_creations.getJSONArray("data")
					.getJSONObject(0);
			// Order.initialize reports success as a boolean; a false result yields null instead of
			// a half-filled order.
			if (!order.initialize(orderDetailsObj)) {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// JSON errors also yield null, so a non-null result is always an order whose
			// initialize returned true.
			return null;
		}
    	return order;
    }

    public static GetCustomerOrderDetailsApiCall getSingleton() {
        if (singleton == null) {
            singleton = new GetCustomerOrderDetailsApiCall(API_URL);
        }
        return singleton;
    }

}
