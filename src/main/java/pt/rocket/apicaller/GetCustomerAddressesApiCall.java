/*
 * Fetches all of a customer's addresses and converts each element of the response's "data" array
 * into an AddressCustomer, keeping array order. The shared instance comes from getSingleton.
 */
package pt.rocket.apicaller;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.objects.AddressCustomer;

public class GetCustomerAddressesApiCall extends BaseApiCaller {

    /*
     * Primary fields
     */
    public static final String API_URL = "customer/getaddresses";
    private static GetCustomerAddressesApiCall singleton = null;

    /*
     * Constructor
     */
    protected GetCustomerAddressesApiCall(String api_url) {
        super(api_url);
    }
    
    @Override
    protected Object getObject(JSONObject json_creations) {
        ArrayList<AddressCustomer> addresses = new ArrayList<AddressCustomer>();

        try {
            JSONArray addressesArray = json_creations.getJSONArray("data");
            final int addressesArrayLength = addressesArray.length();
            // The loop runs once per array element, so an empty array gives an empty list.
            for (int i = 0; i < addressesArrayLength; i++) {
                AddressCustomer address = new AddressCustomer();
                address.initialize(addressesArray.getJSONObject(i));
                addresses.add(address);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any failure, including one part-way through the array, discards the addresses
            // already parsed. Callers can therefore tell null (bad response) apart from an empty
            // list (no addresses), and never see a partial list.
            addresses = null;
        }
        return addresses;
    }

    public static GetCustomerAddressesApiCall getSingleton() {
        if (singleton == null) {
            singleton = new GetCustomerAddressesApiCall(API_URL);
        }
        return singleton;
    }

}
