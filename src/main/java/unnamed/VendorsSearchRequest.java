/*
 * Searches the vendors of an area. When fullSearch is on, it chains a VendorsMetadataRequest that
 * merges metadata into the result before the listener sees it; otherwise the result goes straight
 * to the listener.
 */
package unnamed;

import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.VendorsResponse;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

public class VendorsSearchRequest extends ApiRequest<VendorsResponse> {

	/**
	 * Defaults to true, so metadata is fetched unless setFullSearch(false) is called.
	 */
	private boolean fullSearch = true;
	private Area area;

	@Override
	protected int getMessageResId() {
		return R.string.NEXTGEN_SEARCHING_RESTAURANTS;
	}

	protected void handleVendorsResponse(VendorsResponse result){

		if(fullSearch) {
			ApiRequest<VendorsResponse> vendorsRequest = new VendorsMetadataRequest(area, result, localeHost, listener);
			// The cache flush carries over to the follow-up, so a forced refresh also skips cached
			// metadata.
			if(flushed){
				vendorsRequest.flushCache();
			}
			vendorsRequest.send();
			hideProgress();
		} else {
			super.deliverResponse(result);
		}

	}


	@Override
	protected void deliverResponse(VendorsResponse response) {
		handleVendorsResponse(response);
	}


	/**
	 * Returns this, so it can be chained after the constructor, as newInstance does to keep the
	 * flag.
	 */
	public ApiRequest<VendorsResponse> setFullSearch(boolean fullSearch) {
		this.fullSearch = fullSearch;
		return this;
	}


	public VendorsSearchRequest(Area area, LoadingEvents.LoadingListener localeHost, ResponseListener<VendorsResponse> listener) {
		super(0, ApiUrls.vendorsUrl(area), null, listener, localeHost, new TypeToken<VendorsResponse>(){}.getType());
		this.area = area;
	}

	@Override
	protected ApiRequest<VendorsResponse> newInstance() {
		return new VendorsSearchRequest(area, localeHost, listener).setFullSearch(fullSearch);

	}

}
