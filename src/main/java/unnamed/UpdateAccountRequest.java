/*
 * Sends a caller-built JSON object with method code 1 to the customers URL, parses the reply as
 * UserData and requires login. It shows the saving-user-information message while loading.
 */
package unnamed;

import com.global.foodpanda.android.data.models.account.UserData;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class UpdateAccountRequest extends ApiRequest<UserData> {
	private JSONObject orderInfo;

	@Override
	protected int getMessageResId() {
		return R.string.NEXTGEN_SAVING_USER_INFORMATION;
	}


	/**
	 * userInfo must be non-null because toString is called here; newInstance serializes the same
	 * object again.
	 */
	public UpdateAccountRequest(JSONObject orderInfo, ResponseListener<UserData> listener, LoadingEvents.LoadingListener localeHost) {
		super(1, ApiUrls.customersUrl(), orderInfo.toString(), listener, localeHost, new TypeToken<UserData>(){}.getType());
		this.orderInfo=orderInfo;
	}

	@Override
	protected ApiRequest<UserData> newInstance() {
		return new UpdateAccountRequest(orderInfo, listener, localeHost);
	}

	@Override
	protected boolean isLoginRequired() {
		return true;
	}


}
