/*
 * Posts encrypted card data to the saved-cards URL and parses a StatusResponse, with caching off,
 * a three-minute timeout and no retries. Both auth and login are required, so send waits for an
 * access token and a 401 is not resent.
 */
package unnamed;

import com.android.volley.DefaultRetryPolicy;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptedCardVerifyRequest extends ApiRequest<StatusResponse> {
    private String encryptedPaymentData;

    public EncryptedCardVerifyRequest(String encryptedPaymentData,
                                      LoadingEvents.LoadingListener host,
                                      ResponseListener<StatusResponse> listener) {
        super(1, ApiUrls.savedCardsUrl(), withNullsExcluded(
                encryptedPaymentData), listener, host,
                new TypeToken<StatusResponse>() {
                }.getType());
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(3 * 60 * 1000, 0, 1));
        // Kept so newInstance can rebuild the request.
        this.encryptedPaymentData = encryptedPaymentData;
    }

    /**
     * With null data the body is an empty JSON object {}; otherwise it holds the single
     * encrypted_payment_data key. Unlike the private ApiRequest helper of the same name, this one
     * builds the body, not the URL.
     */
    private static String withNullsExcluded(String encryptedPaymentData) {
        JSONObject body = new JSONObject();

        if (encryptedPaymentData != null) {
            try {
                body.put("encrypted_payment_data", encryptedPaymentData);
            } catch (JSONException e) {
            }
        }

        return body.toString();
    }

    @Override
    protected int getMessageResId() {
        return R.string.NEXTGEN_VERIFY_CARD;
    }

    @Override
    protected boolean isAuthRequired() {
        return true;
    }

    @Override
    protected ApiRequest<StatusResponse> newInstance() {
        return new EncryptedCardVerifyRequest(encryptedPaymentData,
                localeHost, listener);
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

}
