/*
 * Posts to "customer/save" and turns the first element of the response's "data" array into a
 * CustomerRegistration. UpdateCustomerDataApiCall and UpdatePasswordApiCall post to the same path
 * but ignore the body.
 */
package pt.rocket.apicaller;

import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.objects.CustomerRegistration;

public class RegisterApiCall extends BaseApiCaller {
    public final static String API_URL = "customer/save";

    private static RegisterApiCall singleton = null;

    protected RegisterApiCall(String url) {
        super(url);
    }

    @Override
    protected Object getObject(JSONObject jsonObject) {
        CustomerRegistration customerRegistration;
        JSONObject jsonCustomerObject;
        try {
            // A missing or empty "data" array throws JSONException, and the catch then returns
            // null rather than the object built so far.
            jsonCustomerObject = jsonObject.getJSONArray("data").getJSONObject(0);
            customerRegistration = new CustomerRegistration();
            customerRegistration.initialize(jsonCustomerObject);
        } catch (JSONException e) {
            customerRegistration = null;
            e.printStackTrace();
        }
        return customerRegistration;
    }

    public static RegisterApiCall getSingleton() {
        if (singleton == null) {
            singleton = new RegisterApiCall(API_URL);
        }
        return singleton;
    }

}
