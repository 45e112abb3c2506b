/*
 * Queries the verification URL with method code 0 and no body, parses the reply as a Verification
 * and requires login. Only the listener and localeHost are needed to rebuild it.
 */
package unnamed;

import com.global.foodpanda.android.data.models.smsVerification.Verification;
import com.google.gson.reflect.TypeToken;

public class SmsVerificationStatusRequest extends ApiRequest<Verification>{


    public SmsVerificationStatusRequest(ResponseListener<Verification> listener, LoadingEvents.LoadingListener localeHost) {
        super(0, ApiUrls.verificationUrl(), null, listener, localeHost, new TypeToken<Verification>(){}.getType());
    }

    @Override
    protected ApiRequest<Verification> newInstance() {
        return new SmsVerificationStatusRequest(listener, localeHost);
    }

    @Override
    protected int getMessageResId() {
        return 0;
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }
}
