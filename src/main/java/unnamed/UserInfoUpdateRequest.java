/*
 * Sends a caller-built user info JSON object with method code 2 to the customers URL, with the
 * wallet, social login and OAuth token include query. It parses the reply as UserData and requires
 * both auth and login.
 */
package unnamed;

import com.global.foodpanda.android.data.models.account.UserData;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class UserInfoUpdateRequest extends ApiRequest<UserData> {

	private JSONObject userInfo;

	@Override
	protected int getMessageResId() {
		return R.string.NEXTGEN_SAVING_USER_INFORMATION;
	}


	public UserInfoUpdateRequest(JSONObject userInfo, ResponseListener<UserData> listener, LoadingEvents.LoadingListener localeHost) {
		// userInfo must be non-null because it is serialized here; UpdateAccountRequest uses the
		// same base URL but method code 1 and no include query.
		super(2, ApiUrls.appendQuery(ApiUrls.customersUrl(),"include=wallet,social_login,oauth_access_token"), userInfo.toString(), listener, localeHost, new TypeToken<UserData>(){}.getType());
		this.userInfo=userInfo;
	}

	@Override
	protected ApiRequest<UserData> newInstance() {
		return new UserInfoUpdateRequest(userInfo, listener, localeHost);
	}

	@Override
	protected boolean isAuthRequired() {
		return true;
	}

	@Override
	protected boolean isLoginRequired() {
		return true;
	}


}
