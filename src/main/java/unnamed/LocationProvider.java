/*
 * Base for location sources: it handles permission and GPS checks before starting a subclass's
 * lookup. create picks the Play Services provider when those services report SUCCESS, and
 * LocationFinder otherwise. requestLocation asks for missing permissions first; when they are
 * missing it remembers the request, and onRequestPermissionsResult resumes it once no permission
 * is denied. Results reach the caller through LocationListener2.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;

import com.global.hellofood.android.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public abstract class LocationProvider {
    public static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    private final ContainerFragment host;
    /**
     * Set when requestLocation had to ask for permissions, so that the permission result reruns
     * the full request, GPS check included.
     */
    private boolean permissionRequested = false;

    public LocationProvider(ContainerFragment fragment) {
        host = fragment;
    }

    public static LocationProvider create(ContainerFragment host) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(host.getContext()) == ConnectionResult.SUCCESS ?
                new GoogleLocationProvider(host) : new LocationFinder(host);
    }

    public void requestLocation(LocationListener2 listener) {
        if (PermissionUtils.requestMissingPermissions(host, LOCATION_PERMISSIONS, true)) {
            LocationManager manager = (LocationManager) host.getActivity().getSystemService(Context.LOCATION_SERVICE);
            boolean providerEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // With GPS off the user gets a dialog instead of a lookup; a provider that is already
            // active is not restarted.
            if (!providerEnabled) {
                DeviceInfo.showLocationDisabledDialog(host.getActivity());
            } else if (!isActive()) {
                host.onLoadingStarted(false, R.string.NEXTGEN_OBTAINING_YOUR_LOCATION);
                start(listener);
            }
            AnalyticsTracker.trackGpsClick();
        } else {
            permissionRequested = true;
        }
    }

    public void onRequestPermissionsResult(LocationListener2 listener, int requestCode, String[] permissions, int[] grantResults) {
        // 255 equals the 0xff request code GoogleLocationProvider passes when it asks for
        // permissions.
        if (requestCode == 255) {
            boolean granted = true;
            for (int grantResult : grantResults) {
                // Any negative result counts as denied; an empty grantResults array leaves granted
                // true.
                if (grantResult < 0) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                if (permissionRequested) {
                    permissionRequested = false;
                    requestLocation(listener);
                } else {
                    // The permission arrived with no pending request, so the lookup starts without
                    // a listener.
                    start(null);
                }
            }
        }
    }

    public abstract void start(LocationListener2 listener);

    public abstract void connect();

    public abstract void stop(boolean telInlistener) throws SecurityException;

    public abstract boolean isActive();

    public interface LocationListener2 {

        void onLocationFound(LocationProvider provider, double latitude, double longitude);

        void onLocationCleared(LocationProvider provider);

        void onDialogRequired(DialogFragment fragment);
    }
}
