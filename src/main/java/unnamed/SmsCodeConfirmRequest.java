/*
 * Posts the user's confirmation code to the verification URL and parses the reply as a
 * Verification. Login is required, and the verifying message resource is used while loading. The
 * code is stored so newInstance can rebuild the request.
 */
package unnamed;

import com.global.foodpanda.android.data.models.smsVerification.Verification;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsCodeConfirmRequest extends ApiRequest<Verification>{

    private String confirmationCode;

    @Override
    protected int getMessageResId() {
        return R.string.NEXTGEN_CODE_VERIFYING;
    }


    public SmsCodeConfirmRequest(String confirmationCode, ResponseListener<Verification> listener, LoadingEvents.LoadingListener localeHost) {
        // The URL is the same one SmsVerificationStatusRequest reads with method code 0; here the
        // code goes out with method code 1.
        super(1, ApiUrls.verificationUrl(), buildPostData(confirmationCode), listener, localeHost, new TypeToken<Verification>(){}.getType());
        this.confirmationCode=confirmationCode;
    }

    /**
     * Produces {"confirmation_code": code}. A null code makes org.json's put drop the key, leaving
     * {}.
     */
    private static String buildPostData(String confirmationCode){
        JSONObject json = new JSONObject();
        try {
            json.put("confirmation_code", confirmationCode);
        } catch (JSONException e) {
            /* ignore */
        }
        return json.toString();
    }

    @Override
    protected ApiRequest<Verification> newInstance() {
        return new SmsCodeConfirmRequest(confirmationCode, listener, localeHost);
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }
}
