/*
 * Sends a prebuilt order JSON object to the guest order URL with method code 1, parses the reply
 * as a CheckoutResponse and flags the call as needing auth. The JSON object is kept so newInstance
 * can rebuild the same request.
 */
package unnamed;

import com.global.foodpanda.android.data.models.CheckoutResponse;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class CheckoutRequest extends ApiRequest<CheckoutResponse> {

	private JSONObject orderInfo;

	@Override
	protected int getMessageResId() {
		return R.string.NEXTGEN_CREATING_ORDER;
	}


	public CheckoutRequest(JSONObject orderInfo, ResponseListener<CheckoutResponse> listener, LoadingEvents.LoadingListener localeHost) {
		// orderInfo must be non-null because it is serialized here; a rebuilt request serializes
		// the same object again.
		super(1, ApiUrls.guestOrderUrl(), orderInfo.toString(), listener, localeHost, new TypeToken<CheckoutResponse>(){}.getType());
		this.orderInfo=orderInfo;
	}

	@Override
	protected ApiRequest<CheckoutResponse> newInstance() {
		return new CheckoutRequest(orderInfo, listener, localeHost);
	}

	@Override
	protected boolean isAuthRequired() {
		return true;
	}

}
