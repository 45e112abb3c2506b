/*
 * Asks the API whether one restaurant delivers to a given area and reports the answer as a
 * Boolean, with the URL built from both values.
 */
package unnamed;

import com.global.foodpanda.android.data.models.Area;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

public class CheckRestaurantDeliveringRequest extends ApiRequest<Boolean> {
    /**
     * The id and area are kept only so newInstance can rebuild an identical request, since the URL
     * is already fixed in the constructor.
     */
    private int restaurantId;
    private Area area;

    public CheckRestaurantDeliveringRequest(int restaurantId, Area area, LoadingEvents.LoadingListener loadingListener,
                                            ResponseListener<Boolean> listener) {
        super(0, ApiUrls.isDeliverableUrl(restaurantId, area), null, listener,
                loadingListener, new TypeToken<Boolean>() {
        }.getType());
        this.restaurantId = restaurantId;
        this.area = area;
    }

    @Override
    protected ApiRequest<Boolean> newInstance() {
        return new CheckRestaurantDeliveringRequest(restaurantId, area, localeHost, listener);
    }

    @Override
    protected int getMessageResId() {
        return R.string.NEXTGEN_CHECKOUT_RESTAURANT_DELIVERING;
    }
}
