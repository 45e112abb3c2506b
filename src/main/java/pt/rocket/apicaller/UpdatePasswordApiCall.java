/*
 * Posts to "customer/save", like RegisterApiCall, and always reports true.
 */
package pt.rocket.apicaller;

import org.json.JSONObject;

public class UpdatePasswordApiCall extends BaseApiCaller{
	public final static String API_URL = "customer/save";
	private static UpdatePasswordApiCall singleton;
	
	protected UpdatePasswordApiCall(String url) {
		super(url);
	}

	@Override
	protected Object getObject(JSONObject dataObject) {
	
		// The body is ignored, so even a false "status" still gives true.
		return true;
	
	}
	
	public static UpdatePasswordApiCall getSingleton() {
		if (singleton == null) {
			singleton= new UpdatePasswordApiCall(API_URL);
		}
		return singleton;
	}


}
