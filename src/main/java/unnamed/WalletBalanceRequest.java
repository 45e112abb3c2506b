/*
 * Fetches the wallet balance with method code 0 and no body, parses it as WalletBalance and
 * requires auth.
 */
package unnamed;

import com.global.foodpanda.android.data.models.account.WalletBalance;
import com.google.gson.reflect.TypeToken;

public class WalletBalanceRequest extends ApiRequest<WalletBalance> {

	public WalletBalanceRequest(LoadingEvents.LoadingListener localeHost, ResponseListener<WalletBalance> listener) {
		super(0, ApiUrls.walletBalanceUrl(), null, listener, localeHost, new TypeToken<WalletBalance>(){}.getType());
	}

	@Override
	protected int getMessageResId() {
		return 0;
	}


	@Override
	protected ApiRequest<WalletBalance> newInstance() {
		return new WalletBalanceRequest(localeHost, listener);
	}

	@Override
	protected boolean isAuthRequired() {
		return true;
	}

}
