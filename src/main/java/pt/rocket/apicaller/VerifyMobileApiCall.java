/*
 * Posts to "customer/verifymobile" and returns the response's top-level "status" as a Boolean.
 */
package pt.rocket.apicaller;

import org.json.JSONObject;

public class VerifyMobileApiCall extends BaseApiCaller {
    public final static String API_URL = "customer/verifymobile";

    private static VerifyMobileApiCall singleton = null;

    protected VerifyMobileApiCall(String url) {
        super(url);
    }

    @Override
    protected Object getObject(JSONObject jsonObject) {
        Boolean isPhoneValid = false;
        try {
            // Any exception, such as a missing or non-boolean "status", is caught here and leaves
            // the default false.
            isPhoneValid = jsonObject.getBoolean("status");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isPhoneValid;
    }

    public static VerifyMobileApiCall getSingleton() {
        if (singleton == null) {
            singleton = new VerifyMobileApiCall(API_URL);
        }
        return singleton;
    }

}
