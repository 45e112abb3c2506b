// Stands in for Play services' com.google.android.gms.location.LocationListener under this app's
// name: fused location updates arrive in onLocationUpdate.
package unnamed;

import android.location.Location;

import com.google.android.gms.location.LocationListener;

public interface LocationUpdateListener extends LocationListener {

    void onLocationUpdate(Location location);

    @Override
    default void onLocationChanged(Location location) {
        onLocationUpdate(location);
    }
}
