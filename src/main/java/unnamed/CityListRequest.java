/*
 * Fetches the list of cities as ArrayList<City> from the cities URL, with no extra parsing or
 * stored state. newInstance rebuilds it from the same loading host and listener, and
 * getMessageResId gives the city-loading text.
 */
package unnamed;

import com.global.foodpanda.android.data.models.City;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import unnamed.LoadingEvents.LoadingListener;

public class CityListRequest extends ApiRequest<ArrayList<City>> {
    public CityListRequest(LoadingListener localeHost,  ResponseListener<ArrayList<City>> responseListener) {
        super(0, ApiUrls.citiesUrl(), null,
                responseListener, localeHost, new TypeToken<ArrayList<City>>() {}.getType());
    }

    @Override
    protected ApiRequest<ArrayList<City>> newInstance() {
        return new CityListRequest(localeHost, listener);
    }

    @Override
    protected int getMessageResId() {
        return R.string.NEXTGEN_DOWNLOADING_CITIES_LOADING;
    }
}
