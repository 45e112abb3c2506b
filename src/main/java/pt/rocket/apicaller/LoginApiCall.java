/*
 * Logs a customer in at "customer/login/". makeCall packs the email and password into request
 * parameters, and getObject builds a Customer from the first "data" element. A successful parse
 * also stores the customer's session token in BaseApiCaller's static customerToken, which every
 * caller class shares.
 */
package pt.rocket.apicaller;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.objects.Customer;

public class LoginApiCall extends BaseApiCaller {
    public final static String API_URL = "customer/login/";

    public static final String EMAIL_FIELD = "email";
    public static final String PASSWORD_FIELD = "password";

    private static LoginApiCall singleton;

    protected LoginApiCall(String url) {
        super(url);
    }

    @Override
    protected Object getObject(JSONObject jsonObject) {
        Customer customer = null;
        JSONObject jsonCustomerObject;
        try {
            // A missing or empty "data" array throws here, so customer stays null and
            // customerToken keeps its earlier value.
            jsonCustomerObject = jsonObject.getJSONArray("data").getJSONObject(0);
            if (jsonCustomerObject != null) {
                customer = new Customer();
                customer.initialize(jsonCustomerObject);
                // LogoutApiCall later resets this shared token to an empty string.
                BaseApiCaller.customerToken = customer.getSessionToken();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return customer;
    }

    public static LoginApiCall getSingleton() {
        if (singleton == null) {
            singleton = new LoginApiCall(API_URL);
        }
        return singleton;
    }

    /**
     * Shortcut for making a call
     * 
     * @param email
     * @param password
     * @param callerListener
     *            listener for the response
     * @return returns if the request was made successfully
     */
    public boolean makeCall(String email, String password,
            onCompletedListerner<Object> callerListener) {
        // The keys come from EMAIL_FIELD and PASSWORD_FIELD; the inherited makeCall gets the map,
        // and its boolean is returned unchanged.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(LoginApiCall.EMAIL_FIELD, email);
        params.put(LoginApiCall.PASSWORD_FIELD, password);
        return makeCall(params, callerListener);
    }

}
