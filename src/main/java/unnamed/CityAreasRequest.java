/*
 * Loads all areas of a city as a paged response, sorting both the areas and each area's sub-areas
 * before delivery. The city is stored only so newInstance can repeat the request.
 */
package unnamed;

import com.android.volley.toolbox.HttpHeaderParser;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.City;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;

import unnamed.LoadingEvents.LoadingListener;

public class CityAreasRequest extends ApiRequest<PagedResponse<Area>> {
    private City city;

    public CityAreasRequest(City city, LoadingListener localeHost, ResponseListener<PagedResponse<Area>> responseListener) {
        super(
                0,
                ApiUrls.geocodingUrl(city),
                null,
                responseListener,
                localeHost,
                new TypeToken<PagedResponse<Area>>() {}.getType()
        );
        this.city = city;
    }

    @Override
    protected NetworkResponse<PagedResponse<Area>> parseBody(RawResponse response) {
        NetworkResponse<PagedResponse<Area>> pagedResponse = super.parseBody(response);

        // Sorts the top-level areas by Area's natural order first, then each area's sub-area list
        // in the loop below. Areas with a null sub-area list are skipped.
        Collections.sort(pagedResponse.result.getItems());

        for (Area area : pagedResponse.result.getItems()) {
            if (area.getSubAreas() != null) {
                Collections.sort(area.getSubAreas());
            }
        }
        // Returns a new success holding the same page object, now sorted, with cache data taken
        // from the raw response headers.
        return NetworkResponse.success(pagedResponse.result, HttpHeaderParser.parseCacheHeaders(response));
    }


    @Override
    protected ApiRequest<PagedResponse<Area>> newInstance() {
        return new CityAreasRequest(city, localeHost, listener);
    }

    @Override
    protected int getMessageResId() {
        return R.string.NEXTGEN_DOWNLOADING_AREAS_LOADING;
    }
}
