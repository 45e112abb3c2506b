/*
 * Fetches the deals for an area as ArrayList<Deal>. The area and the response listener are kept in
 * this class's own fields. newInstance builds the copy from these together with the inherited
 * loading host.
 */
package unnamed;

import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.vendors.Deal;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import unnamed.LoadingEvents.LoadingListener;

public class DealsRequest extends ApiRequest<ArrayList<Deal>> {
    private Area area;
    /**
     * Holds the listener given to the constructor; newInstance reads this field.
     */
    private ResponseListener<ArrayList<Deal>> listener;

    public DealsRequest(Area area, LoadingListener localeHost, ResponseListener<ArrayList<Deal>> responseListener) {
        super(0, ApiUrls.discountsUrl(area), null, responseListener, localeHost, new TypeToken<ArrayList<Deal>>() {}.getType());
        this.area = area;
        this.listener = responseListener;
    }

    @Override
    protected ApiRequest<ArrayList<Deal>> newInstance() {
        return new DealsRequest(area, localeHost, listener);
    }

    @Override
    protected int getMessageResId() {
        return R.string.NEXTGEN_DOWNLOADING_DEALS;
    }
}
