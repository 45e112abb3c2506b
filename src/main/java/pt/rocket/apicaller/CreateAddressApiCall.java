/*
 * Singleton caller for "customer/createaddress". It returns the integer "id" of the first object
 * in the "data" array.
 */
package pt.rocket.apicaller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateAddressApiCall extends BaseApiCaller {
	public final static String API_URL = "customer/createaddress"; 
	private static CreateAddressApiCall singleton  = null;
	
	@Override
	protected Object getObject(JSONObject jsonObject) {
		int rc = 0;
		try {
			JSONArray dataArray = jsonObject.getJSONArray("data");
			JSONObject dataObject = dataArray.getJSONObject(0); 
			rc = dataObject.getInt("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rc;
	}

	protected CreateAddressApiCall() {
    	super(API_URL);
	}
	public static CreateAddressApiCall getSingleton() {
		if(singleton == null)
			singleton  = new CreateAddressApiCall();
		return singleton;
	}


}
