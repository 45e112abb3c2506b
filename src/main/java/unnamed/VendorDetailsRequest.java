/*
 * Fetches metadata for one vendor in an area and returns the same Vendor object with that metadata
 * attached, not a new one. The response type is MetaDataParent. parseBody unpacks it and copies
 * its metadata onto the stored vendor before reporting success. VendorRequest starts this request
 * after it has loaded the vendor.
 */
package unnamed;

import com.android.volley.toolbox.HttpHeaderParser;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.vendors.MetaDataParent;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;

public class VendorDetailsRequest extends ApiRequest<Vendor> {

	private Vendor vendor;
	private Area area;


	@Override
	protected int getMessageResId() {
		return R.string.NEXTGEN_DOWNLOADING_RESTAURANT;
	}


	public VendorDetailsRequest(Vendor vendor, Area area, LoadingEvents.LoadingListener localeHost, ResponseListener<Vendor> listener) {
		// vendor must be non-null here because its id goes into the URL.
		super(0, ApiUrls.vendorMetadataUrl(vendor.id, area), null, listener, localeHost, new TypeToken<MetaDataParent>() {
		}.getType());
		this.vendor = vendor;
		this.area = area;
	}

	@Override
	protected NetworkResponse<Vendor> parseBody(RawResponse response) {
		NetworkResponse<Vendor> res;
		if (ResponseStatusChecker.isErrorResponse(response)) {
			res = NetworkResponse.error(new ApiErrorResponse(response));
		} else {

			try {
				String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				MetaDataParent metaDataParent = this.fromJson(jsonString);
				// If nothing could be parsed, the vendor is still reported as a success, with its
				// previous metadata.
				if (metaDataParent != null && vendor!=null) {
					vendor.setMetadata(metaDataParent.getMetadata());
				}
				// The success value is the stored Vendor instance, changed in place, so any other
				// holder of that object sees the new metadata.
				res = NetworkResponse.success(vendor, HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				res = NetworkResponse.error(new ParseError(e));
			}
		}
		return res;
	}

	@Override
	protected ApiRequest<Vendor> newInstance() {
		return new VendorDetailsRequest(vendor, area, localeHost, listener);
	}


}
