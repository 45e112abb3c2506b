/*
 * Searches areas by name in a given city and returns a plain ArrayList of Area. The constructor
 * fixes the URL from the city and the query text, and both are kept so newInstance can repeat the
 * search.
 */
package unnamed;

import com.android.volley.toolbox.HttpHeaderParser;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.City;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import unnamed.LoadingEvents.LoadingListener;

public class AreaListRequest extends ApiRequest<ArrayList<Area>> {
    private String queryValue;

    private City city;

    public AreaListRequest(City city, String queryValue, LoadingListener localeHost, ResponseListener<ArrayList<Area>> responseListener) {
        super(
                0,
                ApiUrls.geocodingByNameUrl(city, queryValue),
                null,
                responseListener,
                localeHost,
                new TypeToken<ArrayList<Area>>() {}.getType()
        );
        this.queryValue = queryValue;
        this.city = city;
    }

    @Override
    protected NetworkResponse<ArrayList<Area>> parseBody(RawResponse response) {
        // Re-wraps the list the parent parsed as a new success. Its cache entry is built by
        // Volley's HttpHeaderParser from the raw response headers.
        ArrayList<Area> areas = super.parseBody(response).result;
        return NetworkResponse.success(areas, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected ApiRequest<ArrayList<Area>> newInstance() {
        return new AreaListRequest(city, queryValue, localeHost, listener);
    }

    @Override
    protected int getMessageResId() {
        return R.string.NEXTGEN_DOWNLOADING_AREAS_LOADING;
    }
}
