/*
 * Sends a card payment for a customer identified by id and email, as a JSON body built by
 * buildBody, with caching off, a three-minute timeout and no retries. The constructor arguments
 * are kept in fields so newInstance can rebuild an identical request when ApiRequest resends a
 * copy after a 401. Login is required, so send waits for an access token and getHeaders adds the
 * bearer header.
 */
package unnamed;

import com.android.volley.DefaultRetryPolicy;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CardPaymentRequest extends ApiRequest<CustomerSecurityResponse> {
    /**
     * Kept only for newInstance; the body itself is built once in the constructor.
     */
    private double amount;
    private boolean storeCreditCard;
    private String encryptedPaymentData;
    private String creditCardId;
    private String orderCode;
    private String customerEmail;
    private int customerId;
    private Map<String, String> extraParams;

    public CardPaymentRequest(int customerId, String customerEmail,
                              Map<String, String> extraParams, double amount,
                              String orderCode, String encryptedPaymentData,
                              boolean storeCreditCard, String creditCardId,
                              final LoadingEvents.LoadingListener host,
                              ResponseListener<CustomerSecurityResponse> listener) {
        super(1, ApiUrls.oneClickGuestUrl(), buildBody(extraParams,
                customerId, customerEmail, amount, orderCode, encryptedPaymentData,
                storeCreditCard, creditCardId), listener, host,
                new TypeToken<CustomerSecurityResponse>() {
                }.getType());
        setShouldCache(false);
        // Replaces the 60-second policy that ApiRequest picks for method 1 with 180000 ms and no
        // retry; the multiplier 1 has no effect without retries.
        setRetryPolicy(new DefaultRetryPolicy(3 * 60 * 1000, 0, 1));

        this.amount = amount;
        this.storeCreditCard = storeCreditCard;
        this.encryptedPaymentData = encryptedPaymentData;
        this.creditCardId = creditCardId;
        this.orderCode = orderCode;
        this.customerEmail = customerEmail;
        this.customerId = customerId;
        this.extraParams = extraParams;
    }

    /**
     * encrypted_payment_data and credit_card_id are put only when non-null, while the store flag
     * and the automatic 3-D Secure completion flag are always set. Extra parameters are put last
     * as strings and replace any earlier key with the same name, so an extra amount entry
     * overrides the numeric amount. A JSONException, which org.json raises for a NaN or infinite
     * amount, ends the filling, and the keys put so far are returned.
     */
    private static String buildBody(Map<String, String> extraParams, int customerId, String customerEmail,
                                    double amount, String orderCode, String encryptedPaymentData,
                                    boolean storeCreditCard, String creditCardId) {
        JSONObject body = new JSONObject();

        try {
            body.put("amount", amount);
            body.put("order_code", orderCode);
            body.put("customer_id", customerId);
            body.put("customer_email", customerEmail);

            if (encryptedPaymentData != null) {
                body.put("encrypted_payment_data", encryptedPaymentData);
            }

            if (creditCardId != null) {
                body.put("credit_card_id", creditCardId);
            }

            body.put("is_credit_card_store_active", storeCreditCard);
            body.put("authorization_3d_secure_complete_automatically", true);

            if (extraParams != null) {
                for (Map.Entry<String, String> entryEntry : extraParams.entrySet()) {
                    body.put(entryEntry.getKey(), entryEntry.getValue());
                }
            }
        } catch (JSONException e) {
        }

        return body.toString();
    }

    @Override
    protected ApiRequest<CustomerSecurityResponse> newInstance() {
        return new CardPaymentRequest(customerId, customerEmail, extraParams,
                amount, orderCode, encryptedPaymentData, storeCreditCard,
                creditCardId, localeHost, listener);
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    @Override
    protected int getMessageResId() {
        return R.string.NEXTGEN_VERIFY_CARD;
    }
}
