package pt.rocket.apicaller;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.net.Uri;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.apicaller.async.ParsingTaskManager;
import pt.rocket.framework.Config;
import pt.rocket.framework.Log;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.rest.HttpClientManager;
import pt.rocket.services.ServiceManager;

/**
 * Base for all API calls. Authentication state and both tokens are static and shared by every
 * caller. Each subclass turns the "data" part into a result through getObject. No request is sent
 * while isAuthenticated is false.
 */
public abstract class BaseApiCaller {
	public static boolean isAuthenticated = false; 
		
	/**
	 * An empty token is left out of requests.
	 */
	public static String sessionToken = ""; 
	public static String customerToken = "";
	
	private String apiURL = "";
	protected JSONObject jsonObject;
	protected String response;
	protected boolean status;
	protected int total;
	
	/**
	 * When true, a 200 response is still parsed for status and errors, but the result stays null,
	 * and processResponse reports it with code 408.
	 */
	protected boolean overrideOnCompletedListerner = false; 
 
	// When true the api url is resolved against Config.COUNTRY_URL
	protected boolean useBaseCountryUrl = true;
	
	protected ApiError apiError; 
	protected JSONObject error;
	
	/**
	 * Results reach these methods through ParsingTaskManager.addMessage.
	 */
	public interface onCompletedListerner<T> {
		public  void onSuccess(T result);
		public  void onFail(ApiError error);
	}
	
	@SuppressLint("HandlerLeak")
	/**
	 * Base constructor storing the api url
	 * @param apiURL
	 */
	protected BaseApiCaller(String apiURL){   
	    this.apiURL =  apiURL;
	    apiError = new ApiError(); 
	}
	
	/**
	 * Handle in which a message arrives for processing
	 * In case of an overriding in which no success listener is needed, overrideOnCompletedListerner
	 * must be set to true 
	 */
	/**
	 * This method responds to the reply of the API in the form of a string
	 * @param response Response from the API in the form of a String
	 * @return Try - Response if successful, if failed returns an Error object having the error response code and error message
	 */
	protected Object processMessage(String response, int  httpResultCode) {
	    Object result = null;

	    if (response != null && !response.equals("") && httpResultCode == 200) {
	        Log.d("BaseApiCaller", "processing success message");
	        // Reset per message so an error from an earlier response is never reported again.
	        apiError = new ApiError();
	        try {
	            jsonObject = new JSONObject(response);
	            status = Boolean.valueOf(jsonObject.getString("status"));
	            total = jsonObject.optInt("total");
	            JSONArray error_array = jsonObject.optJSONArray("errors");

	            if(error_array!=null) {
	                // Only the first error is kept. An empty "errors" array throws here and the
	                // result becomes null.
	                error = error_array.getJSONObject(0);
	                if (error != null){
	                    Log.i("API ERROR 1"," HERE 1");
	                    apiError.initialize(error);
	                }
	            }

	            if(!overrideOnCompletedListerner) {
	                if (status) { 
	                    result = getObject(jsonObject);
	                    // A subclass returns null to make the parsed ApiError the result.
	                    if(result==null) result = apiError; 
	                } else {
	                    Log.d("analytics", "checking api error code: "+apiError.getCode()+" = "+apiError.getMessage());
	                    result = apiError;
	                }
	            }
	        } catch (JSONException e) {
	        	// a malformed response leaves the result null
	        }
	    } else {
	        Log.d("BaseApiCaller", "processing failure message");
	        status = false;
	        if(httpResultCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) apiError = new ApiError(HttpURLConnection.HTTP_CLIENT_TIMEOUT); 
	        else apiError = new ApiError(-1);
	        result = apiError;
	    }

	    return result;
	}
	
	/**
	 * This method creates the URL and parameters for the API call
	 * @param parameters Parameters to be sent in api call as a HashMap of <String,String>
	 * @param onCompletedListerner Listener to be used when the response arrives
	 */
	public boolean makeCall(HashMap<?, ?> parameters, onCompletedListerner<Object> onCompletedListerner) {
		Log.d("MAKECALL Authentication ", " isAuthenticated = " + isAuthenticated );
		if (isAuthenticated) {
			postCaller(apiURL, parameters, onCompletedListerner); 
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * This method creates the URL and parameters for the API call
	 * @param parameters Parameters to be sent in api call as a HashMap<String, String>
	 * @param onCompletedListerner Listener to be used when the response arrives
	 * @param method REST call methods - 0: GET; 1: POST;
	 */
	public boolean makeCall(HashMap<?, ?> parameters, onCompletedListerner<Object> onCompletedListerner, int method) {
		if (isAuthenticated) {
			switch (method) {
			case 0:
				getCaller(apiURL, parameters, onCompletedListerner);
				break;
			case 1:
				postCaller(apiURL, parameters, onCompletedListerner);
				break;
			default:
				break;
			}
			return true;
		}else{
			return false;
		}	
	}
	
	/**
	 * This method creates the URL and parameters for the API call
	 * @param parameters Parameters to be sent in api call as a HashMap<String, String>
	 * @param onCompletedListerner Listener to be used when the response arrives
	 */
	public boolean makeCallSync(HashMap<?, ?> parameters, onCompletedListerner<Object> onCompletedListerner) {
		if (isAuthenticated) {
			postCaller(apiURL, parameters, onCompletedListerner);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * This method will get the parameters and append it with the base URL of the API and return the Uri of the complete API URL to be called
	 * @param parameters Parameters of which the URL is to be generated as a HashMap<String,String>
	 * @return Uri object containing the encoded URI of the API parameters
	 */
	protected Uri encodeParameters(String apiURL, HashMap<?, ?> parameters) {
		String composedUrl = apiURL;
		if (parameters != null && parameters.size() > 0) {
			
			boolean attachSessionToken = true;
			boolean attachCustomerToken = true;
			boolean attachPlatform = true;
			boolean attachLang = true;

			String params = "version=2.0&";
			
			if (parameters.keySet().contains("session_token"))
				attachSessionToken = false;
			if (parameters.keySet().contains("customer_token"))
				attachCustomerToken = false;
			if (parameters.keySet().contains("platform"))
				attachPlatform = false;
			if (parameters.keySet().contains("lang"))
				attachLang = false;

			// default parameters
			if (attachSessionToken && !sessionToken.equals(""))
				params += "session_token=" + sessionToken + "&";
			if (attachCustomerToken && !customerToken.equals(""))
				params += "customer_token=" + customerToken + "&";
			if (attachPlatform)
				params += "platform=Android&";			
			if (ServiceManager.isConfigured() && attachLang && !ServiceManager.getCurrentLanguage().equals(""))
				params += "lang=" + ServiceManager.getCurrentLanguage() + "&";

			Iterator<?> iter = parameters.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<?, ?> pairs = (Map.Entry<?, ?>) iter.next();
				params += pairs.getKey() + "="
						+ Uri.encode(pairs.getValue().toString()) + "&";
			}
			// Drops the trailing '&'. params always starts with "version=2.0&", so it is never
			// empty here.
			params = params.substring(0,params.length()-1);
			composedUrl += "?" + params;
		}
		
		// The path is resolved relative to Config.COUNTRY_URL.
		if (useBaseCountryUrl) {
			return Uri.withAppendedPath(Uri.parse(Config.COUNTRY_URL), composedUrl);
		} else {
			return Uri.parse(composedUrl);
		}
	}
	
	/**
	 * This method will get the parameters and append it with the base URL of the API and return the Uri of the complete API URL to be called
	 * @param parameters Parameters of which the URL is to be generated as a HashMap<String,String>
	 * @param contentValues will be passed to any POST parameters to be used while making the API call
	 * @return Uri object containing the encoded URI of the API parameters
	 */
	protected Uri encodeParameters(String apiURL, HashMap<?, ?> parameters, ContentValues contentValues) {
		String composedUrl = apiURL;
		if(contentValues == null)
			contentValues = new ContentValues();
		if (parameters != null) {
			boolean attachSessionToken = true;
			boolean attachCustomerToken = true;
			boolean attachPlatform = true;
			boolean attachLang = true;

			if (parameters.keySet().contains("session_token"))
				attachSessionToken = false;
			if (parameters.keySet().contains("customer_token"))
				attachCustomerToken = false;
			if (parameters.keySet().contains("platform"))
				attachPlatform = false;
			if (parameters.keySet().contains("lang"))
				attachLang = false;

			// default parameters
			contentValues.put("version", "2.0");
			if (attachSessionToken && !sessionToken.equals(""))
				contentValues.put("session_token", sessionToken);
			if (attachCustomerToken && !customerToken.equals(""))
				contentValues.put("customer_token", customerToken);
			if (attachPlatform)
				contentValues.put("platform", "Android");
			if (ServiceManager.isConfigured() && attachLang && !ServiceManager.getCurrentLanguage().equals(""))
				contentValues.put("lang", ServiceManager.getCurrentLanguage());

			for (Map.Entry<?, ?> entry : parameters.entrySet()) {
				if(entry.getKey() != null && entry.getValue() != null)
					contentValues.put(entry.getKey().toString(), entry.getValue().toString());
				   else Log.e("api_caller", "one value is null "+entry.getKey());
			}
		}
		
		if (useBaseCountryUrl) {
			return Uri.withAppendedPath(Uri.parse(Config.COUNTRY_URL), composedUrl);
		} else {
			return Uri.parse(composedUrl);	
		}
	}
	
	/**
	 * This method will pass the the url, parameters and the listener used to as a get method to be passed in the method caller
	 * @param url Url of the API to be called
	 * @param parameters Parameters of the API call
	 * @param onCompletedListerner Listener that will listen to the API reply
	 */
	protected final void getCaller(String url,HashMap<?, ?> parameters, onCompletedListerner<Object> onCompletedListerner) {
		methodCaller(encodeParameters(url, parameters), onCompletedListerner);
	}	
	
	/**
	 * This method will pass the the url, parameters and the listener used to as a post method to be passed in the method caller
	 * @param url Url of the API to be called
	 * @param parameters Parameters of the API call
	 * @param onCompletedListerner Listener that will listen to the API reply
	 */
	protected final void postCaller(String url, HashMap<?, ?> parameters, onCompletedListerner<Object> onCompletedListerner) {
		// contentValues is filled by encodeParameters and then sent as the POST body.
		ContentValues contentValues = new ContentValues();
		Uri url_le = encodeParameters(url, parameters, contentValues);
		methodCaller(url_le, contentValues, 1, onCompletedListerner);
	}
	
	/**
	 * This method will pass the the call to be used as a post method and make the call
	 * @param uri Uri object containing the complete URI of the API call to be made
	 * @param contentValues Values to be sent in the post method
	 * @param method Method to be used in the API call
	 * @param onCompletedListerner Listener that will listen to the API reply
	 */
	protected final void methodCaller(Uri uri, ContentValues contentValues,
			int method, onCompletedListerner<Object> onCompletedListerner) {
		String completeurl = "";

		if(method == 0){
			executeRest(uri, 0, new ContentValues(), onCompletedListerner);
		}else{
			for (Map.Entry<String, Object> single : contentValues.valueSet()) {
				// token values are masked so they never reach the log
				String value = single.getKey().equals("session_token") || single.getKey().equals("customer_token")
						? "***" : (String) single.getValue();
				Log.i(" -- API PARAMETER -- ", single.getKey() + "=" + value);
				completeurl += single.getKey() + "=" + value + "&";
			}
			completeurl = uri.toString() + "?" + completeurl;		
			Log.d("completeurl", completeurl);
			executeRest(uri, method, contentValues, onCompletedListerner);
		}
	}
	
	/**
	 * This method will pass the the call to be used as a get method and make the call
	 * @param url Uri object containing the complete URI of the API call to be made
	 * @param onCompletedListerner Listener that will listen to the API reply
	 */
	protected final void methodCaller(Uri url, onCompletedListerner<Object> onCompletedListerner) {
		// Passing null is fine because method 0 never reads contentValues.
		methodCaller(url,null, 0, onCompletedListerner);
	}
	/**
	 * The request is built and sent from a runnable queued on ParsingTaskManager. values must be
	 * non-null and hold only Strings. A restMethod other than 0 or 1 sends nothing.
	 */
	private final void executeRest(final Uri uri, final int restMethod, final ContentValues values, final onCompletedListerner<Object> listener) {
		Runnable r = new Runnable() {
			public void run() {
				String uriString = uri.toString();
				Log.d("BaseApiCaller", "Sending request for " + uri.buildUpon().clearQuery().build().toString());
				RequestParams params = new RequestParams();
				
				for (Map.Entry<String, Object> entry : values.valueSet()) {
					params.put(entry.getKey(), (String) entry.getValue());
				}
				
				// Lowers the priority of whichever thread runs the runnable.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				if(restMethod == 1) {
					HttpClientManager.getAsyncHttpClient().post(
							uriString, 
							params,
							new ApiCallerHttpResponseHandler(listener));
				} else if(restMethod == 0) {
					HttpClientManager.getAsyncHttpClient().get(
							uriString, 
							params, 
							new ApiCallerHttpResponseHandler(listener));
				}
			}
		};
		ParsingTaskManager.getInstance().addParsingTask(r);
	}
	
	/**
	 * Routes every HTTP outcome through processMessage to the listener. A failure's body is
	 * discarded and it is reported as a 408.
	 */
	private class ApiCallerHttpResponseHandler extends AsyncHttpResponseHandler {
		private onCompletedListerner<Object> listener = null;
		
		private ApiCallerHttpResponseHandler(onCompletedListerner<Object> listener) {
		    super();
		    this.listener = listener;
		}
		
		/**
		 * Any ApiError or null result is delivered with code 408, so the code alone cannot tell a
		 * timeout from an API error. The global fail listener is called only when an ApiError
		 * exists.
		 */
		private void processResponse(final String response, final int statusCode) {
			Object result = processMessage(response, statusCode);
			int code = 200;
			ApiError apiError = null;
			if(result != null) {
				if(result instanceof ApiError) {
					code = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
					apiError = (ApiError) result;
					if(ServiceManager.getOnFailListener() != null) {
						ServiceManager.getOnFailListener().onError(apiURL, apiError.getCode() + " = " + apiError.getMessage());
					}
				} else {
					code = 200;
				}
			} else {
				code = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
			}

			ParsingTaskManager.getInstance().addMessage(listener, code, result, apiError);
		}
		
		@Override
		public void onSuccess(int statusCode, final String content) {
			super.onSuccess(statusCode, content);
			Log.d("BaseApiCaller", "Got a success with: " + content);
			// Passes 200 whatever the actual status code, so any response the client treats as
			// success gets parsed.
			processResponse(content, HttpURLConnection.HTTP_OK);
		}
		
		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, "");
			Log.d("BaseApiCaller", "Got a failure with: " + content);
			// An empty body with 408 makes processMessage return ApiError(408).
			processResponse("", HttpURLConnection.HTTP_CLIENT_TIMEOUT);
		}
	}
	
	/**
	 * Reflects the most recently processed response.
	 */
	public boolean getStatus(){
		return status;
	}
	
	public ApiError getError() {
		return apiError;
	}
	
	/**
	 * These instance getters and setters read and write the static values shared by all callers.
	 */
	public  String getCustomerToken() {
		return customerToken;
	}

	public static void setCustomerToken(String customerToken) {
		BaseApiCaller.customerToken = customerToken;
	}

	public  String getSessionToken() {
		return sessionToken;
	}

	public static void setSessionToken(String sessionToken) {
		BaseApiCaller.sessionToken = sessionToken;
	}

	public  boolean isAuthenticated() {
		return isAuthenticated;
	}

	public static void setAuthenticated(boolean isAuthenticated) {
		BaseApiCaller.isAuthenticated = isAuthenticated;
	}
	
	
	/**
	 * Returning null makes processMessage report the current apiError instead.
	 */
	abstract protected Object getObject(JSONObject jsonObject);

}
