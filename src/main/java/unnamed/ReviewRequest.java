/*
 * Posts a review for one order to the reviews URL as a flat JSON object and expects no response
 * body (Void). Login is required. Every constructor argument is stored so newInstance can rebuild
 * the request, and the same values feed buildPostData.
 */
package unnamed;

import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewRequest extends ApiRequest<Void> {

    private String orderCode;
    private String customerName;
    private String customerId;
    private int vendorId;
    private String title;
    private String comment;
    private int rating;

    @Override
    protected int getMessageResId() {
        return R.string.NEXTGEN_CREATE_REVIEW_LOADING;
    }

    /**
     * The listener and localeHost come between orderCode and the review fields. newInstance must
     * pass the arguments in this same order.
     */
    public ReviewRequest(String orderCode, ResponseListener<Void> listener, LoadingEvents.LoadingListener localeHost, String customerName, String customerId, int vendorId, String title, String comment, int rating) {
        super(1, ApiUrls.reviewsBaseUrl(), buildPostData(orderCode, customerName, customerId, vendorId, title, comment, rating), listener, localeHost, new TypeToken<Void>() {
        }.getType());

        this.vendorId = vendorId;
        this.comment = comment;
        this.rating = rating;
        this.title = title;
        this.customerName = customerName;
        this.customerId = customerId;
        this.orderCode = orderCode;

    }

    /**
     * vendorId and rating are sent as JSON strings, not numbers: vendorId 42 and rating 5 give
     * "vendor_id":"42" and "rating":"5". With org.json, a null string argument drops that key from
     * the body.
     */
    private static String buildPostData(String orderCode, String customerName, String customerId, int vendorId, String title, String comment, int rating) {
        JSONObject json = new JSONObject();
        try {
            json.put("order_code", orderCode);
            json.put("vendor_id", Integer.toString(vendorId));
            json.put("comment", comment);
            json.put("rating", Integer.toString(rating));
            json.put("title", title);
            json.put("customer_name", customerName);
            json.put("customer_id", customerId);
        } catch (JSONException e) {
            /* ignore */
        }
        return json.toString();
    }

    @Override
    protected ApiRequest<Void> newInstance() {
        return new ReviewRequest(orderCode, listener, localeHost, customerName, customerId, vendorId, title, comment, rating);
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }
}
