/*
 * Posts the basket as JSON to the calculate-order URL and parses a ShoppingCartResponse whose
 * dates use the yyyy-MM-dd pattern. Caching is off. Login is required but auth is not, so a 401
 * can resend one copy.
 */
package unnamed;

import com.global.foodpanda.android.data.models.checkout.ShoppingCartResponse;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartRequest extends ApiRequest<ShoppingCartResponse> {
    private JSONObject requestBody;

    public ShoppingCartRequest(JSONObject requestBody, final LoadingEvents.LoadingListener host,
                               ResponseListener<ShoppingCartResponse> listener) {
        super(1, ApiUrls.calculateOrderUrl(), withExpressFlag(requestBody).toString(),
                listener, host,
                new TypeToken<ShoppingCartResponse>() {
                }.getType());
        setShouldCache(false);
        this.requestBody = requestBody;
        setDateFormat("yyyy-MM-dd");
    }

    /**
     * Puts the flag into the caller's own object and returns it, so the caller's JSONObject keeps
     * ignore_express_delivery_payment afterwards. Rebuilding through newInstance puts the flag
     * again, which only overwrites the same value.
     */
    private static JSONObject withExpressFlag(JSONObject body) {
        try {
            body.put("ignore_express_delivery_payment", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return body;
    }

    @Override
    protected ApiRequest<ShoppingCartResponse> newInstance() {
        return new ShoppingCartRequest(requestBody, localeHost, listener);
    }

    @Override
    protected int getMessageResId() {
        return R.string.NEXTGEN_CALCULATING_BASKET;
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }
}
