/*
 * Searches areas by query text within a city, capped at a result limit, and returns them as a
 * paged response. parseBody lets the parent parse the body, then sorts the page's items in their
 * natural order. The three search values are kept for newInstance.
 */
package unnamed;

import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.City;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;

import unnamed.LoadingEvents.LoadingListener;

public class AreaListByCityRequest extends ApiRequest<PagedResponse<Area>> {
    private String queryValue;
    private City city;
    private int limit;

    public AreaListByCityRequest(String queryValue, City city, int limit, LoadingListener localeHost, ResponseListener<PagedResponse<Area>> responseListener) {
        super(
                0,
                ApiUrls.addressGeocodingUrl(queryValue, city, limit),
                null,
                responseListener,
                localeHost,
                new TypeToken<PagedResponse<Area>>() {}.getType()
        );
        this.queryValue = queryValue;
        this.city = city;
        this.limit = limit;
    }

    @Override
    protected NetworkResponse<PagedResponse<Area>> parseBody(RawResponse response) {
        NetworkResponse<PagedResponse<Area>> res = super.parseBody(response);
        // A page without an item list is passed through unsorted rather than handed to
        // Collections.sort. The sort uses Area's own ordering, so the result order depends on its
        // compareTo.
        if (res.result.getItems() != null) {
            Collections.sort(res.result.getItems());
        }
        return res;
    }

    @Override
    protected ApiRequest<PagedResponse<Area>> newInstance() {
        return new AreaListByCityRequest(queryValue, city, limit, localeHost, listener);
    }

    @Override
    protected int getMessageResId() {
        return R.string.NEXTGEN_DOWNLOADING_AREAS_LOADING;
    }
}
