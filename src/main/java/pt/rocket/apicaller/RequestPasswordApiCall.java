/*
 * Posts to "customer/forgotpassword"; the response body is never read.
 */
package pt.rocket.apicaller;

import org.json.JSONObject;

import pt.rocket.framework.objects.ForgottenPassword;

public class RequestPasswordApiCall extends BaseApiCaller {
    public final static String API_URL = "customer/forgotpassword";
    private static RequestPasswordApiCall singleton;

    protected RequestPasswordApiCall(String url) {
        super(url);
    }

    @Override
    protected Object getObject(JSONObject object) {
        // Each response, whatever it holds, yields a fresh ForgottenPassword from the no-argument
        // constructor, so the result carries nothing from the server.
        ForgottenPassword forgottenPasswordInfo = new ForgottenPassword();
        return forgottenPasswordInfo;
    }

    public static RequestPasswordApiCall getSingleton() {
        if (singleton == null) {
            singleton = new RequestPasswordApiCall(API_URL);
        }
        return singleton;
    }
}
