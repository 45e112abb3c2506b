/*
 * Creates an order at "order/create" and converts the first "data" element of the response into a
 * TotalOrder, or returns null when parsing fails.
 */
package pt.rocket.apicaller;

import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.objects.TotalOrder;

public class RegisterOrderApiCall extends BaseApiCaller {
    public final static String API_URL = "order/create";

    private static RegisterOrderApiCall singleton = null;

    protected RegisterOrderApiCall(String url) {
        super(url);
    }

    @Override
    protected Object getObject(JSONObject jsonObject) {
        TotalOrder order;
        JSONObject jsonCustomerObject;
        try {
            // Only index 0 is used; a missing or empty "data" array throws here, so callers must
            // expect null rather than an empty TotalOrder.
            jsonCustomerObject = jsonObject.getJSONArray("data").getJSONObject(0);
            order = new TotalOrder();
            order.initialize(jsonCustomerObject);
        } catch (JSONException e) {
            order = null;
            e.printStackTrace();
        }
        return order;
    }

    public static RegisterOrderApiCall getSingleton() {
        if (singleton == null) {
            singleton = new RegisterOrderApiCall(API_URL);
        }
        return singleton;
    }

}
