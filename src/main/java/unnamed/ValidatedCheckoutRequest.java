/*
 * Sends a checkout JSON object with method code 1 to the orders URL and parses the reply as a
 * CheckoutResponse, with auth required. It differs from CheckoutRequest only in using the orders
 * URL instead of the guest order URL.
 */
package unnamed;

import com.global.foodpanda.android.data.models.CheckoutResponse;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class ValidatedCheckoutRequest extends ApiRequest<CheckoutResponse> {

	private JSONObject checkoutInfo;

	@Override
	protected int getMessageResId() {
		return R.string.NEXTGEN_CREATING_ORDER;
	}


	public ValidatedCheckoutRequest(JSONObject checkoutInfo, ResponseListener<CheckoutResponse> listener, LoadingEvents.LoadingListener localeHost) {
		// checkoutInfo must be non-null; it is serialized now and again on every rebuild.
		super(1, ApiUrls.ordersUrl(), checkoutInfo.toString(), listener, localeHost, new TypeToken<CheckoutResponse>(){}.getType());
		this.checkoutInfo=checkoutInfo;
	}

	@Override
	protected ApiRequest<CheckoutResponse> newInstance() {
		return new ValidatedCheckoutRequest(checkoutInfo, listener, localeHost);
	}

	@Override
	protected boolean isAuthRequired() {
		return true;
	}

}
