/*
 * Loads the vouchers of one voucher source with method code 0 as a list of PushVoucher, requires
 * login and shows the loading-vouchers message. The source id is kept for newInstance.
 */
package unnamed;

import com.global.foodpanda.android.data.models.PushVoucher;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class VouchersRequest extends ApiRequest<ArrayList<PushVoucher>> {

	private int voucherSourceId;

	@Override
	protected int getMessageResId() {
		return R.string.NEXTGEN_LOADING_VOUCHERS;
	}

	@Override
	protected boolean isLoginRequired() {
		return true;
	}


	public VouchersRequest(int voucherSourceId, LoadingEvents.LoadingListener localeHost, ResponseListener<ArrayList<PushVoucher>> listener) {
		// The source id is used only to build the URL.
		super(0, ApiUrls.vouchersUrl(voucherSourceId), null, listener, localeHost, new TypeToken<ArrayList<PushVoucher>>(){}.getType());
		this.voucherSourceId=voucherSourceId;
	}

	@Override
	protected ApiRequest<ArrayList<PushVoucher>> newInstance() {
		return new VouchersRequest(voucherSourceId, localeHost, listener);
	}

}
