/*
 * Wraps the customer address-deletion request. getSingleton lazily creates one instance bound to
 * API_URL, and getObject maps any response to a success flag without reading it.
 */
package pt.rocket.apicaller;

import org.json.JSONObject;

public class DeleteAddressApiCall extends BaseApiCaller {

    /*
     * Primary fields
     */
    public static final String API_URL = "customer/deleteaddress";
    private static DeleteAddressApiCall singleton = null;

    /*
     * Constructor
     */
    protected DeleteAddressApiCall() {
        super(API_URL);
    }
    
    @Override
    protected Object getObject(JSONObject json_juices) {
    	// The response body is ignored, so any response that reaches this method counts as
    	// success; the value is autoboxed to Boolean.TRUE.
    	return true;
    }

    public static DeleteAddressApiCall getSingleton() {
        if (singleton == null) {
            singleton = new DeleteAddressApiCall();
        }
        return singleton;
    }

}
