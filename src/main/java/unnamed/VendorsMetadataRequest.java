/*
 * Downloads metadata for the vendors of an area and merges it into a VendorsResponse that was
 * already loaded. The response type is VendorsMetadataResponse. parseBody reads the "data" object
 * of the reply, attaches each vendor's metadata by id and copies aggregations and filters.
 * VendorsSearchRequest creates this request with its own result.
 */
package unnamed;

import com.android.volley.toolbox.HttpHeaderParser;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.VendorsMetadataResponse;
import com.global.foodpanda.android.data.models.VendorsResponse;
import com.global.foodpanda.android.data.models.vendors.MetaDataParent;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;

public class VendorsMetadataRequest extends ApiRequest<VendorsResponse> {

	private VendorsResponse vendorsResponse;
	private Area area;

	@Override
	protected int getMessageResId() {
		return 0;
	}


	public VendorsMetadataRequest(Area area, VendorsResponse vendorsResponse, LoadingEvents.LoadingListener localeHost, ResponseListener<VendorsResponse> listener) {
		// vendorsResponse may be null; parseBody then substitutes an empty VendorsResponse.
		super(0, ApiUrls.vendorsMetadataUrl(area), null, listener, localeHost, new TypeToken<VendorsMetadataResponse>(){}.getType());
		this.vendorsResponse = vendorsResponse;
		this.area = area;
	}

	@Override
	protected NetworkResponse<VendorsResponse> parseBody(RawResponse response) {
		NetworkResponse<VendorsResponse> res;
		if(ResponseStatusChecker.isErrorResponse(response)){
			res = NetworkResponse.error(new ApiErrorResponse(response));
		} else {

			try {
				String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

				// Date fields in the metadata are parsed with the "HH:mm" pattern.
				Gson gson = new GsonBuilder().setDateFormat("HH:mm").create();
				VendorsMetadataResponse responseObject = null;
				JsonElement e = new JsonParser().parse(jsonString);

				// The body must be a JSON object: getAsJsonObject throws otherwise, and only the
				// encoding exception is caught here. A missing or non-object "data" leaves
				// responseObject null.
				JsonObject data = e.getAsJsonObject();
				if(data.has("data")) {
					e = data.get("data");
					if(e instanceof JsonObject){
						responseObject = gson.fromJson(e, responseType);
					}
				}

				if(vendorsResponse == null){
					vendorsResponse = new VendorsResponse();
				}


				if(responseObject!=null && responseObject.getVendorsMetadata()!=null){
					// Each metadata entry goes to the first vendor with the same id; entries
					// without a match are ignored. Vendors without an entry keep their metadata.
					for(MetaDataParent parent : responseObject.getVendorsMetadata()){
						for(Vendor vendor : vendorsResponse.getVendors()){
							if(parent.getVendorId() == vendor.id){
								vendor.setMetadata(parent.getMetadata());
								break;
							}
						}
					}

					// Aggregations and filters are replaced only when metadata was parsed;
					// otherwise the response is returned as it was.
					vendorsResponse.setAggregations(responseObject.getAggregations());
					vendorsResponse.setFilters(responseObject.getFilters());
				}

				res = NetworkResponse.success(vendorsResponse, HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				res = NetworkResponse.error(new ParseError(e));
			}
		}
		return res;
	}

	@Override
	protected ApiRequest<VendorsResponse> newInstance() {
		// The rebuild reuses the same vendorsResponse, which parseBody may already have changed or
		// created.
		return new VendorsMetadataRequest(area, vendorsResponse, localeHost, listener);
	}

}
