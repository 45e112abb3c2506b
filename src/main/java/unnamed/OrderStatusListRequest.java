/*
 * Fetches one page of order history for an area, using an offset and a limit, and parses it as a
 * paged list of order statuses. All three values are kept for newInstance. The request needs
 * authorization and reads dates with the yyyy-MM-dd HH:mm:ss pattern.
 */
package unnamed;

import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.checkout.orderStatus.OrderStatusListResponse;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

import unnamed.LoadingEvents.LoadingListener;

public class OrderStatusListRequest extends ApiRequest<PagedResponse<OrderStatusListResponse>> {
    private Area area;
    private int limit;
    private int offset;

    public OrderStatusListRequest(int offset, int limit, Area area, LoadingListener localeHost,
                                ResponseListener<PagedResponse<OrderStatusListResponse>> responseListener) {
        super(
                0,
                ApiUrls.orderHistoryUrl(area, offset, limit),
                null,
                responseListener,
                localeHost,
                new TypeToken<PagedResponse<OrderStatusListResponse>>() {}.getType()
        );
        this.area = area;
        this.limit = limit;
        this.offset = offset;
        // Set in the constructor, so every instance, including those made by newInstance, parses
        // dates with this pattern.
        setDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    protected ApiRequest<PagedResponse<OrderStatusListResponse>> newInstance() {
        return new OrderStatusListRequest(offset, limit, area, localeHost, listener);
    }

    @Override
    protected boolean isAuthRequired() {
        return true;
    }

    @Override
    protected int getMessageResId() {
        return R.string.NEXTGEN_DOWNLOADING_ORDERS;
    }
}
