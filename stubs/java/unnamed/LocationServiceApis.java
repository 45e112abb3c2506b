// Stands in for Play services' com.google.android.gms.location.LocationServices (API,
// FusedLocationApi) under this app's names; fixes come from the GoogleApiClient stand-in's
// LocationClient, which answers from Android's LocationManager.
package unnamed;

import android.location.Location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;

public class LocationServiceApis {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationApi FUSED_LOCATION_API = new FusedLocationApi();

    public static class FusedLocationApi {

        public Location getLastLocation(GoogleApiClient client) {
            return client.getLocationClient().getLastLocation();
        }

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationUpdateListener listener) {
            client.getLocationClient().requestLocationUpdates(request, listener);
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationUpdateListener listener) {
            client.getLocationClient().removeLocationUpdates(listener);
        }
    }
}
