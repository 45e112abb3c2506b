/*
 * Fetches one page of reviews for a vendor, given a page number and a page size, and parses the
 * data object of the response itself. parseBody reports error statuses as ApiErrorResponse and
 * reads the body with the charset from the headers. It then deserializes the data element with a
 * Gson that uses the request's date format, set to yyyy-MM-dd in the constructor.
 */
package unnamed;

import com.android.volley.toolbox.HttpHeaderParser;
import com.global.foodpanda.android.data.models.Review;
import com.global.hellofood.android.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;

import unnamed.LoadingEvents.LoadingListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ReviewsRequest extends ApiRequest<PagedResponse<Review>> {

    private int vendorId;
    private int page;
    private int pageSize;

    public ReviewsRequest(int vendorId, int page, int pageSize, LoadingListener localeHost,
                                ResponseListener<PagedResponse<Review>> listener) {
        super(
                0,
                ApiUrls.reviewsUrl(vendorId, page, pageSize),
                null,
                listener,
                localeHost,
                new TypeToken<PagedResponse<Review>>() {}.getType());

        this.vendorId = vendorId;
        this.page = page;
        this.pageSize = pageSize;
        // parseBody reads this when it builds its Gson, so review dates must match this pattern.
        this.setDateFormat("yyyy-MM-dd");
    }

    @Override
    protected NetworkResponse<PagedResponse<Review>> parseBody(RawResponse response) {
        NetworkResponse<PagedResponse<Review>> res;
        if (ResponseStatusChecker.isErrorResponse(response)) {
            res = NetworkResponse.error(new ApiErrorResponse(response));
        } else {
            try {
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                Gson gson = new GsonBuilder().setDateFormat(dateFormat).create();

                // The root must be a JSON object, and the page sits under its data key.
                JsonObject rootObj = new JsonParser().parse(json).getAsJsonObject();
                PagedResponse<Review> reviewPage = null;

                if (rootObj.has("data")) {
                    JsonElement dataElement = rootObj.get("data");
                    // Only an object under data is parsed. A missing key, a null or an array
                    // leaves reviewPage null, which is still returned as a success.
                    if (dataElement instanceof JsonObject) {
                        // The data element is turned back into a string and parsed as
                        // responseType.
                        reviewPage = gson.fromJson(dataElement.toString(), responseType);
                    }
                }
                res = NetworkResponse.success(reviewPage, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                res = NetworkResponse.error(new ParseError(e));
            }
        }
        return res;
    }

    @Override
    protected ApiRequest<PagedResponse<Review>> newInstance() {
        return new ReviewsRequest(vendorId, page, pageSize, localeHost, listener);
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    @Override
    protected int getMessageResId() {
        return R.string.NEXTGEN_DOWNLOADING_REVIEWS_LOADING;
    }
}
