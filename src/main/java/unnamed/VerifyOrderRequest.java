/*
 * Requests the payment state of an order from its payment URL with method 0, so it keeps the
 * ApiRequest policy of a 12-second timeout with three retries, and parses a
 * CustomerSecurityResponse. Caching is off and auth is required.
 */
package unnamed;

import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyOrderRequest extends ApiRequest<CustomerSecurityResponse> {
    private String orderCode;

    public VerifyOrderRequest(final String orderCode, final LoadingEvents.LoadingListener host,
                              ResponseListener<CustomerSecurityResponse> listener) {
        super(0, ApiUrls.orderPaymentUrl(orderCode),
                withNullsExcluded(orderCode), listener, host,
                new TypeToken<CustomerSecurityResponse>() {
                }.getType());
        setShouldCache(false);
        this.orderCode = orderCode;
    }

    /**
     * Builds a body holding only order_code. org.json removes a key put with a null value, so a
     * null order code gives {}.
     */
    private static String withNullsExcluded(String orderCode) {
        JSONObject body = new JSONObject();

        try {
            body.put("order_code", orderCode);
        } catch (JSONException e) {
        }

        return body.toString();
    }

    @Override
    protected ApiRequest<CustomerSecurityResponse> newInstance() {
        return new VerifyOrderRequest(orderCode, localeHost, listener);
    }

    @Override
    protected boolean isAuthRequired() {
        return true;
    }

    @Override
    protected int getMessageResId() {
        return R.string.NEXTGEN_VERIFY_CARD;
    }
}
