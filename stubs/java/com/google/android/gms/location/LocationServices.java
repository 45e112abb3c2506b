// Stand-in for Play services' com.google.android.gms.location.LocationServices (API,
// FusedLocationApi); fixes come from the GoogleApiClient stand-in's LocationClient, which answers
// from Android's LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
