/*
 * Loads one vendor by id and area, then chains a VendorDetailsRequest so the listener receives the
 * vendor with its metadata attached. A null vendor is delivered straight away.
 */
package unnamed;

import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

public class VendorRequest extends ApiRequest<Vendor> {

	private Area area;
	private int vendorId;

	@Override
	protected int getMessageResId() {
		return R.string.NEXTGEN_DOWNLOADING_RESTAURANT;
	}

	/**
	 * On a non-null result, this request's own listener delivery is skipped and the listener is
	 * handed to the follow-up request. This request's progress is then hidden.
	 */
	protected void handleVendor(Vendor result){
		if(result==null){
			super.deliverResponse(null);
		} else {
			ApiRequest<Vendor> vendorsRequest = new VendorDetailsRequest(result, area, localeHost, listener);
			vendorsRequest.send();
			hideProgress();
		}
	}

	@Override
	protected void deliverResponse(Vendor response) {
		handleVendor(response);
	}

	public VendorRequest(int vendorId, Area area, LoadingEvents.LoadingListener localeHost, ResponseListener<Vendor> listener) {
		super(0, ApiUrls.vendorUrl(vendorId, area), null, listener, localeHost, new TypeToken<Vendor>(){}.getType());
		this.vendorId=vendorId;
		this.area = area;
	}

	@Override
	protected ApiRequest<Vendor> newInstance() {
		return new VendorRequest(vendorId, area, localeHost, listener);
	}

}
