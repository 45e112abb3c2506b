/*
 * Fetches the general configuration and fills one ApiConfiguration from the first element of the
 * response's "data" array. The shared instance comes from getSingleton.
 */
package pt.rocket.apicaller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.objects.ApiConfiguration;

public class GetGeneralConfigurationsApiCall extends BaseApiCaller {

    /*
     * Primary fields
     */
    public static final String API_URL = "configuration/get";
    private static GetGeneralConfigurationsApiCall singleton = null;

    /*
     * Constructor
     */
    protected GetGeneralConfigurationsApiCall() {
        super(API_URL);
    }
    
    @Override
    protected Object getObject(JSONObject json_creations) {
        ApiConfiguration apiConf = new ApiConfiguration();

        try {
            JSONArray eventsArray = json_creations.getJSONArray("data");
            // Only index 0 is read; any further elements are ignored.
            apiConf.initialize(eventsArray.getJSONObject(0));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return apiConf;
    }

    public static GetGeneralConfigurationsApiCall getSingleton() {
        if (singleton == null) {
            singleton = new GetGeneralConfigurationsApiCall();
        }
        return singleton;
    }

}
