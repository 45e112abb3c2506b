/*
 * Requests the address configuration and converts the response's "data" array into a list of
 * DynamicAddress objects, one per array element, in array order. Callers share the single instance
 * returned by getSingleton, and getObject overrides the base class's conversion step.
 */
package pt.rocket.apicaller;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.objects.DynamicAddress;

public class DynamicAddressApiCaller extends BaseApiCaller {
    /*
     * API URL
     */
    public static final String API_URL = "configuration/getaddresses";
    private static DynamicAddressApiCaller singleton = null;

    protected DynamicAddressApiCaller() {
        super(API_URL);
    }

    @Override
    protected Object getObject(JSONObject json_creations) {
        ArrayList<DynamicAddress> addresses = new ArrayList<DynamicAddress>();

        // A missing "data" key or a non-object element ends the loop early. The stack trace is
        // printed and the elements read so far are still returned, so an empty list can mean
        // either no data or a failure on the first element.
        try {
            JSONArray dataArray = json_creations.getJSONArray("data");
            int dataSize = dataArray.length();
            for (int i = 0; i < dataSize; i++) {
                DynamicAddress dynAddress = new DynamicAddress();
                dynAddress.initialize(dataArray.getJSONObject(i));
                addresses.add(dynAddress);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return addresses;
    }

    /**
     * Created on the first call; every later call returns that same instance.
     */
    public static DynamicAddressApiCaller getSingleton() {
        if (singleton == null) {
            singleton = new DynamicAddressApiCaller();
        }
        return singleton;
    }

}
