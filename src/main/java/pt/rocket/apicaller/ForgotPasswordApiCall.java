/*
 * Wraps the request that sends a verification code for a forgotten password. The single shared
 * instance is built with API_URL, and getObject reports success for any response without parsing
 * it.
 */
package pt.rocket.apicaller;

import org.json.JSONObject;

public class ForgotPasswordApiCall extends BaseApiCaller {

    /*
     * Primary fields
     */
    public static final String API_URL = "customer/sendverificationcode";
    private static ForgotPasswordApiCall singleton;

    /*
     * Constructor
     */
    protected ForgotPasswordApiCall(String api_url) {
        // The URL is passed in rather than fixed so getSingleton supplies API_URL.
        super(api_url);
    }
    
    @Override
    protected Object getObject(JSONObject json_creations) {
    	//return an result successfull
    	return true;
    }

    public static ForgotPasswordApiCall getSingleton() {
        if (singleton == null) {
            // Created lazily; later calls reuse the same instance.
            singleton = new ForgotPasswordApiCall(API_URL);
        }
        return singleton;
    }

}
