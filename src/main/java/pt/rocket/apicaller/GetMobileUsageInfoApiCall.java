/*
 * Fetches mobile usage information for a customer and fills one MobileUsageInfo from the first
 * element of the response's "data" array. The added makeCall overload builds the request
 * parameters from a customer code and token, then delegates to the inherited makeCall.
 */
package pt.rocket.apicaller;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.objects.MobileUsageInfo;

public class GetMobileUsageInfoApiCall extends BaseApiCaller {
    /*
     * Primary fields
     */
    public final static String API_URL = "customer/getmobileusageinfo/";
    private static GetMobileUsageInfoApiCall singleton;

    protected GetMobileUsageInfoApiCall(String api_url) {
        super(api_url);
    }
    
    @Override
    protected Object getObject(JSONObject json_creations) {
        MobileUsageInfo usage = new MobileUsageInfo();
        try {
            // Only index 0 is read; further elements are ignored.
            JSONObject dataObject = json_creations.getJSONArray("data").getJSONObject(0);
            usage.initialize(dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return usage;
    }

    public static GetMobileUsageInfoApiCall getSingleton() {
        if (singleton == null) {
            singleton = new GetMobileUsageInfoApiCall(API_URL);
        }
        return singleton;
    }
    
    /**
     * Packs the two values under the keys customer_code and customer_token and returns whatever
     * the inherited two-argument makeCall returns.
     */
    public boolean makeCall(String customerCode, String customerToken, onCompletedListerner<Object> callListener) {
    	HashMap<String, String> values=new HashMap<String,String>();
    	values.put("customer_code", customerCode);
		values.put("customer_token",customerToken);
		return makeCall(values, callListener);
    }

}
