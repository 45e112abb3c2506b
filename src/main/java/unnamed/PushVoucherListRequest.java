/*
 * Downloads a voucher list from a URL read from a system property, with a built-in default, and
 * keeps only vouchers still new for this device and the selected country. parseBody does the
 * filtering. deliverResponse routes the list through handleVouchers, which passes it on, saves
 * each voucher in VoucherStorage, posts the first saved voucher for the selected country on the
 * default EventBus and finally purges expired vouchers.
 */
package unnamed;

import android.text.TextUtils;

import com.android.volley.toolbox.HttpHeaderParser;
import com.global.foodpanda.android.data.models.PushVoucher;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import de.greenrobot.event.EventBus;

public class PushVoucherListRequest extends ApiRequest<ArrayList<PushVoucher>> {

	/**
	 * Passes the list up first, then saves the vouchers. The purge at the end runs even for a null
	 * or empty list.
	 */
	protected void handleVouchers(ArrayList<PushVoucher> result){
		super.deliverResponse(result);
		if(result != null && result.size() > 0) {
			ArrayList<PushVoucher> l = new ArrayList<>();
			String code = PreferencesStore.getSelectedCountryCode();
			for(PushVoucher v : result) {
				// saveVoucher runs for every voucher before the country test because && evaluates
				// left to right. A voucher is collected only when saving returns true and its
				// country code equals the selected one.
				if(VoucherStorage.saveVoucher(v) && TextUtils.equals(code, v.getCountryCode())) {
					l.add(v);
				}
			}
			if(l.size() > 0) {
				// Only the first collected voucher is posted, wrapped in a VoucherHolder, however
				// many qualify.
				EventBus.getDefault().post(new VoucherHolder(l.get(0)));
			}
		}
		VoucherStorage.removeExpiredVouchers(null);
	}


	@Override
	protected int getMessageResId() {
		return 0;
	}


	public PushVoucherListRequest(LoadingEvents.LoadingListener localeHost) {
		// No listener is passed (null); results reach the app through handleVouchers and the
		// EventBus post.
		super(0, System.getProperty("hellofood.voucher.url", "https://api.delivery.example/uploads/voucher.json"), null, null, localeHost, new TypeToken<ArrayList<PushVoucher>>(){}.getType());
	}

	@Override
	protected NetworkResponse<ArrayList<PushVoucher>> parseBody(RawResponse response) {
		NetworkResponse<ArrayList<PushVoucher>> res;
		if(ResponseStatusChecker.isErrorResponse(response)){
			res = NetworkResponse.error(new ApiErrorResponse(response));
		} else {

			try {
				// The body is always read as UTF-8; the other requests take the charset from the
				// headers.
				String jsonString = new String(response.data, "utf-8");
				ArrayList<PushVoucher> responseObject = this.fromJsonData(jsonString);

				if(responseObject!=null){ // keep only unsaved, unused vouchers for this device and country
					ArrayList<PushVoucher> toBeRemoved=new ArrayList<>();
					for (PushVoucher voucher:responseObject) {
						// A voucher is dropped if its device model list does not match, it is
						// already saved, it is already used, or its country differs from the
						// selected one.
						if(!VoucherUtils.isDeviceModelListed(voucher.getDeviceModels()) //Model list not matching
								|| VoucherStorage.isVoucherSaved(voucher.getCode(),voucher.getCountryCode())
								|| VoucherStorage.isVoucherUsed(voucher.getCode(),voucher.getCountryCode())
								|| !TextUtils.equals(voucher.getCountryCode(),PreferencesStore.getSelectedCountryCode())){
							toBeRemoved.add(voucher);
						} else {
							// Kept vouchers have their device model list cleared once it has
							// passed the device check.
							voucher.setDeviceModels((ArrayList) null);
						}
					}
					// Removal happens after the loop because removing inside the for-each would
					// throw ConcurrentModificationException.
					responseObject.removeAll(toBeRemoved);
				}

				res = NetworkResponse.success(responseObject, HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				res = NetworkResponse.error(new ParseError(e));
			}
		}
		return res;
	}

	@Override
	protected void deliverResponse(final ArrayList<PushVoucher> response) {
		handleVouchers(response);
	}

	@Override
	protected ApiRequest<ArrayList<PushVoucher>> newInstance() {
		return new PushVoucherListRequest(localeHost);
	}

}
