/*
 * Fetches a single customer address and builds one AddressCustomer from the response's "data"
 * object. getSingleton hands out a lazily created instance bound to API_URL.
 */
package pt.rocket.apicaller;

import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.objects.AddressCustomer;

public class GetCustomerAddressApiCall extends BaseApiCaller {

    /*
     * Primary fields
     */
    public static final String API_URL = "customer/getcustomeraddress";
    private static GetCustomerAddressApiCall singleton = null;

    /*
     * Constructor
     */
    protected GetCustomerAddressApiCall(String api_url) {
        super(api_url);
    }

    @Override
    protected Object getObject(JSONObject json_creations) {
        AddressCustomer address = new AddressCustomer();

        try {
            // "data" is read as an object here, not as an array as in the other address calls.
            JSONObject addressesObj = json_creations.getJSONObject("data");
            address.initialize(addressesObj);
        } catch (JSONException e) {
            e.printStackTrace();
            // On any JSON failure the half-filled object is discarded, so callers get either an
            // initialized address or null.
            address = null;
        }
        return address;
    }

    public static GetCustomerAddressApiCall getSingleton() {
        if (singleton == null) {
            singleton = new GetCustomerAddressApiCall(API_URL);
        }
        return singleton;
    }

}
