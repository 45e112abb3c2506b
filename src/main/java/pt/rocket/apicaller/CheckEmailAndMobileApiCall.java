/*
 * Singleton caller for "customer/checkinfo/". It initializes a CheckEmailMobileResult from the
 * first object of the "data" array.
 */
package pt.rocket.apicaller;

import org.json.JSONArray;
import org.json.JSONObject;

import pt.rocket.framework.objects.CheckEmailMobileResult;

public class CheckEmailAndMobileApiCall  extends BaseApiCaller  {
	public final static String API_URL = "customer/checkinfo/"; 
	private static CheckEmailAndMobileApiCall singleton  = null;
	
	@Override
	protected Object getObject(JSONObject jsonObject) {
		CheckEmailMobileResult rc = new CheckEmailMobileResult();
		try {
			JSONArray dataArray = jsonObject.getJSONArray("data");
			JSONObject dataObject = dataArray.getJSONObject(0); 
			rc.initialize(dataObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rc;
	}

	protected CheckEmailAndMobileApiCall(String apiURL) {
    	super(apiURL);
	}
	public static CheckEmailAndMobileApiCall getSingleton() {
		if(singleton == null)
			singleton  = new CheckEmailAndMobileApiCall(API_URL);
		return singleton;
	}


}
