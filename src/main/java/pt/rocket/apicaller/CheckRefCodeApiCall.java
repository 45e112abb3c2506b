/*
 * Singleton caller on the same "customer/checkinfo/" path. It reads "reference_code_exists" from
 * the first "data" object as a boolean.
 */
package pt.rocket.apicaller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckRefCodeApiCall extends BaseApiCaller {
	public final static String API_URL = "customer/checkinfo/"; 
	private static CheckRefCodeApiCall singleton  = null;

	@Override
	protected Object getObject(JSONObject jsonObject) {
		boolean exists = false;
		try {
			JSONArray dataArray = jsonObject.getJSONArray("data");
			JSONObject dataObject = dataArray.getJSONObject(0); 
			exists = dataObject.optBoolean("reference_code_exists", false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return exists;
	}
	protected CheckRefCodeApiCall(String apiURL) {
		super(apiURL);
	}

	public static CheckRefCodeApiCall getSingleton() {
		if(singleton == null)
			singleton  = new CheckRefCodeApiCall(API_URL);
		return singleton;
	}
}
