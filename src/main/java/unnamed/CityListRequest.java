package unnamed;

import com.global.foodpanda.android.data.models.City;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import unnamed.RequestHost.LocaleHost;

/**
 * Fetches the city list; parsing is left to the base class with the ArrayList<City> type token.
 */
public class CityListRequest extends ApiRequest<ArrayList<City>> {
    public CityListRequest(LocaleHost localeHost,  ResponseListener<ArrayList<City>> responseListener) {
        super(0, ApiUrls.citiesUrl(), null,
                responseListener, localeHost, new TypeToken<ArrayList<City>>() {}.getType());
    }

    @Override
    protected ApiRequest<ArrayList<City>> newInstance() {
        return new CityListRequest(localeHost, responseListener);
    }

    @Override
    protected int getMessageResId() {
        return R.string.NEXTGEN_DOWNLOADING_CITIES_LOADING;
    }
}
