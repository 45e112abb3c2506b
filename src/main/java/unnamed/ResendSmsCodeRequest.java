/*
 * Sends a request with no body and method code 1 to the reset URL, shows the resend-code message
 * while loading, expects no response body (Void) and requires login.
 */
package unnamed;

import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

public class ResendSmsCodeRequest extends ApiRequest<Void> {

    @Override
    protected int getMessageResId() {
        return R.string.NEXTGEN_RESENDOING_CODE;
    }


    public ResendSmsCodeRequest(ResponseListener<Void> listener, LoadingEvents.LoadingListener localeHost) {
        super(1, ApiUrls.resetUrl(), null, listener, localeHost, new TypeToken<Void>(){}.getType());
    }

    @Override
    protected ApiRequest<Void> newInstance() {
        return new ResendSmsCodeRequest(listener, localeHost);
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }
}
