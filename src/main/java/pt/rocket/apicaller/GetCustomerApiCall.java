/*
 * Fetches the customer record. Only the first element of the response's "data" array is read, and
 * it is turned into a Customer. The shared instance comes from getSingleton.
 */
package pt.rocket.apicaller;

import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.objects.Customer;

public class GetCustomerApiCall extends BaseApiCaller {

    /*
     * Primary fields
     */
    public static final String API_URL = "customer/get/";
    private static GetCustomerApiCall singleton;

    /*
     * Constructor
     */
    protected GetCustomerApiCall() {
        super(API_URL);
    }
    
    @Override
    protected Object getObject(JSONObject json_creations) {
        Customer customer = null;
        try {
            // Further elements of "data" are ignored. A missing key or an empty array throws
            // before the Customer is created, so the method returns null in those cases.
            JSONObject jsonCustomerObject = json_creations.getJSONArray("data").getJSONObject(0);

            customer = new Customer();
            customer.initialize(jsonCustomerObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return customer;
    }

    public static GetCustomerApiCall getSingleton() {
        if (singleton == null) {
            singleton = new GetCustomerApiCall();
        }
        return singleton;
    }

}
