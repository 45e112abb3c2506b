/*
 * Posts to "customer/save", the same path as RegisterApiCall, and reports success without reading
 * the response.
 */
package pt.rocket.apicaller;

import org.json.JSONObject;

public class UpdateCustomerDataApiCall extends BaseApiCaller{
	public final static String API_URL = "customer/save";
	private static UpdateCustomerDataApiCall singleton;
	
	protected UpdateCustomerDataApiCall(String url) {
		super(url);
	}
	
	public static UpdateCustomerDataApiCall getSingleton() {
		if (singleton == null) {
			singleton= new UpdateCustomerDataApiCall(API_URL);
		}
		return singleton;
	}

	

	@Override
	protected Object getObject(JSONObject dataObject) {
		
		// Any parsed response yields true, even one whose "status" is false.
		return true;
	}

}
