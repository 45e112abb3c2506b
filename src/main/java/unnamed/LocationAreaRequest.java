/*
 * Looks up the areas at a latitude and longitude through the reverse-geocoding URL, with the flag
 * set to false, and returns them as a paged list of Area. The coordinates are final fields kept so
 * newInstance can repeat the lookup. ReverseGeocodeRequest calls the same URL builder with the
 * flag set to true and a different result type.
 */
package unnamed;

import com.global.foodpanda.android.data.models.Area;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

import unnamed.LoadingEvents.LoadingListener;

public class LocationAreaRequest extends ApiRequest<PagedResponse<Area>>{
    private final double latitude;
    private final double longitude;

    public LocationAreaRequest(double latitude, double longitude, LoadingListener localeHost, ResponseListener<PagedResponse<Area>> responseListener) {
        super(
                0,
                ApiUrls.reverseGeocodingUrl(latitude, longitude, false),
                null,
                responseListener,
                localeHost,
                new TypeToken<PagedResponse<Area>>() {}.getType()
        );
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected ApiRequest<PagedResponse<Area>> newInstance() {
        return new LocationAreaRequest(latitude, longitude, localeHost, listener);
    }

    @Override
    protected int getMessageResId() {
        return R.string.NEXTGEN_DOWNLOADING_AREA_DETAILS_LOADING;
    }
}
