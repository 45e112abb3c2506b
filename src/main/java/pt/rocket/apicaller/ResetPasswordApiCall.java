package pt.rocket.apicaller;

import java.util.HashMap;

import org.json.JSONObject;

public class ResetPasswordApiCall extends BaseApiCaller {
    public final static String API_URL = "customer/resetpassword/";
    private static ResetPasswordApiCall singleton;

    protected ResetPasswordApiCall(String url) {
        super(url);
    }

    /**
     * Always reports true, whatever the body holds. The body is never inspected here.
     */
    @Override
    protected Object getObject(JSONObject object) {

        return true;
    }

    public static ResetPasswordApiCall getSingleton() {
        if (singleton == null) {
            singleton = new ResetPasswordApiCall(API_URL);
        }
        return singleton;
    }

    /**
     * Make the API CALL
     * 
     * @param code
     *            customer code
     * @param new_password
     *            the new password
     * @param listener
     *            at the Activity level
     * @return returns if the request was made successfully
     */
    public boolean makeCall(String code, String new_password,
            onCompletedListerner<Object> listener) {
        // "code" and "new_password" are the field names this endpoint reads.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("code", code);
        params.put("new_password", new_password);

        return makeCall(params, listener);
    }
}
