/*
 * Looks up the place at a latitude and longitude through the reverse-geocoding URL, with the flag
 * set to true, and parses the result as a paged list of ReverseResponse. The coordinates are final
 * and kept only so newInstance can repeat the same lookup. LocationAreaRequest calls the same URL
 * builder with false and reads Area items instead.
 */
package unnamed;

import com.global.foodpanda.android.data.models.reverseGeocoding.ReverseResponse;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

import unnamed.LoadingEvents.LoadingListener;

public class ReverseGeocodeRequest extends ApiRequest<PagedResponse<ReverseResponse>> {

    private final double latitude;
    private final double longitude;

    public ReverseGeocodeRequest(double latitude, double longitude, LoadingListener localeHost, ResponseListener<PagedResponse<ReverseResponse>> responseListener) {
        super(
                0,
                ApiUrls.reverseGeocodingUrl(latitude, longitude, true),
                null,
                responseListener,
                localeHost,
                new TypeToken<PagedResponse<ReverseResponse>>() {}.getType()
        );
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected ApiRequest<PagedResponse<ReverseResponse>> newInstance() {

        return new ReverseGeocodeRequest(latitude, longitude, localeHost, listener);
    }

    @Override
    protected int getMessageResId() {
        return R.string.NEXTGEN_DOWNLOADING_AREA_DETAILS_LOADING;
    }
}
