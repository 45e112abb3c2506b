/*
 * Fetches the customer addresses that are valid for a vendor and converts the response's "data"
 * array into AddressCustomer objects in array order. The whole response is logged before parsing,
 * and the shared instance comes from getSingleton.
 */
package pt.rocket.apicaller;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.Log;
import pt.rocket.framework.objects.AddressCustomer;

public class GetValidCustomerAddressesForVendorApiCall extends BaseApiCaller {

    /*
     * Primary fields
     */
    public static final String API_URL = "customer/getvalidcustomeraddressesforvendor";
    private static GetValidCustomerAddressesForVendorApiCall singleton = null;

    /*
     * Constructor
     */
    protected GetValidCustomerAddressesForVendorApiCall() {
        super(API_URL);
    }

    @Override
    protected Object getObject(JSONObject json_creations) {
    	// Logs the entire raw response, including any customer data it carries, on every call.
    	Log.d("addresses", json_creations.toString());
        ArrayList<AddressCustomer> addresses = new ArrayList<AddressCustomer>();
        try {
            JSONArray addressesArray = json_creations.getJSONArray("data");
            final int addressesArrayLength = addressesArray.length();
            // One address per element, in array order; an empty array gives an empty list.
            for (int i = 0; i < addressesArrayLength; i++) {
                AddressCustomer address = new AddressCustomer();
                address.initialize(addressesArray.getJSONObject(i));
                addresses.add(address);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any failure discards the addresses already parsed. Callers get either the complete
            // list or null, never a partial one, so null means a malformed response and an empty
            // list means no valid addresses.
            addresses = null;
        }
        return addresses;
    }

    /**
     * Created on first use; every later call returns the same instance.
     */
    public static GetValidCustomerAddressesForVendorApiCall getSingleton() {
        if (singleton == null) {
            singleton = new GetValidCustomerAddressesForVendorApiCall();
        }
        return singleton;
    }

}
