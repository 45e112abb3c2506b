// Stand-in for Play services' com.google.android.gms.location.FusedLocationProviderApi: hands on to
// the GoogleApiClient stand-in's LocationClient.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    public Location getLastLocation(GoogleApiClient client) {
        return client.getLocationClient().getLastLocation();
    }

    /**
     * Returns nothing, unlike Play services, whose call gives a PendingResult.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        client.getLocationClient().requestLocationUpdates(request, listener);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        client.getLocationClient().removeLocationUpdates(listener);
    }
}
