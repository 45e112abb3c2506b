package pt.rocket.apicaller;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidatePasswordApiCall extends BaseApiCaller{
	public final static String API_URL = "customer/checkinfo";
	private static ValidatePasswordApiCall singleton;

	protected ValidatePasswordApiCall() {
		super(API_URL);
	}

	/**
	 * The verdict is read from "data" itself as a boolean, not from "status" as in other calls. A
	 * missing value leaves it false.
	 */
	@Override
	protected Boolean getObject(JSONObject dataObject) {
		Boolean isPasswordValid = false;
		try {
			isPasswordValid = dataObject.getBoolean("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return isPasswordValid;
	
	}
	
	public static ValidatePasswordApiCall getSingleton() {
		if (singleton == null) {
			singleton= new ValidatePasswordApiCall();
		}
		return singleton;
	}
	
	/**
	 * Shortcut for making a call
	 * @param code customer code
	 * @param password
	 * @param callerListener listener for the response
	 * @return returns if the request was made successfully
	 */
	public boolean makeCall(String code, String password, onCompletedListerner<Object> callerListener){
        // Sends the customer code together with the password to check. The keys are the field
        // names "customer/checkinfo" reads.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("code", code);
        params.put("password", password);
		return makeCall(params, callerListener);
	}



}
