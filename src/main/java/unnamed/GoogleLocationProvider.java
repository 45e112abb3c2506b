/*
 * Obtains one location fix through the Play Services fused location API and hands it to a single
 * LocationListener2. start stores the listener and calls requestInitialLocation, which takes the
 * last known location if it is at most 20 seconds old. Otherwise it requests updates and schedules
 * a retry after 10 seconds that accepts a location up to 25 minutes old. The first fix goes out
 * once through notifyLocation, which then drops the listener. waitingForFix gates delivery from
 * onConnected, onLocationChanged and the retry, and connection failures are stored and resolved on
 * the next lookup.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class GoogleLocationProvider extends LocationProvider implements LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    /**
     * Last failure reported by onConnectionFailed, kept until resolveError consumes it during a
     * later lookup.
     */
    private ConnectionResult connectionResult;

    private LocationListener2 listener;
    /**
     * True from requestInitialLocation until a fix is delivered or updates stop; results that
     * arrive while it is false are not forwarded.
     */
    protected boolean waitingForFix = false;
    private Handler retryHandler;
    private Runnable retryRunnable;

    private Context context;

    public GoogleLocationProvider(ContainerFragment host) {
        super(host);
        // findLocation casts this context to AppCompatActivity when it checks permissions.
        context = host.getContext();
        buildClient();
    }

    private void buildClient() {
        apiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        connect();
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // High-accuracy updates every 5 seconds, and no more often than once a second.
        locationRequest.setInterval(5000L);
        locationRequest.setFastestInterval(1000L);
    }

    private void stopUpdates() {
        waitingForFix = false;
        try {
            // removeLocationUpdates needs a connected client, and any exception while removing is
            // swallowed so that stop still goes on to disconnect.
            if (apiClient != null && apiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void finalize() throws Throwable {
        stop(true);
        super.finalize();
    }

    @Override
    public void stop(boolean telInlistener) {
        stopUpdates();
        if (apiClient != null && apiClient.isConnected()) {
            try {
                apiClient.disconnect();
            } catch (Exception ignored) {
            }
        }
        // The listener hears onLocationCleared only when asked; otherwise it is dropped without a
        // callback.
        if (telInlistener) {
            clearListener();
        }
        listener = null;
    }

    @Override
    public void connect() {
        if (apiClient != null) {
            try {
                // VerifyError is caught along with exceptions, so a failing Play Services client
                // leaves the provider unconnected instead of crashing.
                apiClient.connect();
            } catch (VerifyError | Exception ignored) {
            }
        }
    }

    private void resolveError() {
        // Needs a live FragmentActivity and a waiting listener; the stored result is cleared after
        // one attempt so the same failure is not handled twice.
        if (context instanceof FragmentActivity && !((FragmentActivity) context).isFinishing()) {
            if (listener != null) {
                if (connectionResult != null) {
                    if (connectionResult.hasResolution()) {
                        try {
                            connectionResult.startResolutionForResult((FragmentActivity) context, 1000);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showErrorDialog(connectionResult.getErrorCode());
                    }
                    connectionResult = null;
                }
            }
        }
    }

    private Location findLocation(boolean isLastWait) {
        Location location = null;
        if (apiClient != null) {
            // While disconnected this returns null: a stored failure is resolved, otherwise a
            // connection is started unless one is already in progress.
            if (!apiClient.isConnected()) {
                if (connectionResult != null) {
                    resolveError();
                } else if (!apiClient.isConnecting()) {
                    connect();
                }
            } else {
                try {
                    Location lastLocation;
                    if (PermissionUtils.requestMissingPermissions((AppCompatActivity) context, LOCATION_PERMISSIONS, true, 0xff)) {
                        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                    } else {
                        lastLocation = null;
                    }
                    final long lifespan;
                    // The age limit is 20000 ms normally and 1500000 ms (25 minutes) on the final
                    // retry; e.g. a 30-second-old location fails the first check but passes the
                    // retry.
                    if (isLastWait) {
                        lifespan = 25 * 60 * 1000;
                    } else {
                        lifespan = 20000;
                    }
                    // Use the last known location while it is fresh enough, otherwise ask for updates
                    if (lastLocation != null && System.currentTimeMillis() - lastLocation.getTime() <= lifespan) {
                        location = lastLocation;
                    } else if (PermissionUtils.requestMissingPermissions((AppCompatActivity) context, LOCATION_PERMISSIONS, true, 0xff)) {
                        // This still returns null. A fix arrives later through onLocationChanged.
                        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
                    }
                } catch (SecurityException ex) {
                    // On any failure the client is rebuilt, the listener is told its location was
                    // cleared, and null is returned.
                    buildClient();
                    clearListener();
                } catch (Exception ex) {
                    buildClient();
                    clearListener();
                }
            }
        }

        return location;
    }

    private void showErrorDialog(int code) {
        if (context instanceof FragmentActivity && !((FragmentActivity) context).isFinishing()) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(code,
                    (FragmentActivity) context, 1000);

            // When no dialog is produced nothing is shown; otherwise the dialog is wrapped in a
            // fragment and handed to the listener to display.
            if (dialog != null) {
                BaseDialogFragment errorFragment = new BaseDialogFragment();
                errorFragment.setDialog(dialog);
                if (listener != null) {
                    listener.onDialogRequired(errorFragment);
                }
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only stored; nothing reacts until the next findLocation call.
        this.connectionResult = connectionResult;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Completes a lookup that began before the client had connected.
        if (waitingForFix) {
            Location loc = findLocation(false);
            if (loc != null) {
                notifyLocation(loc);
                waitingForFix = false;
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            // A fix that arrives after delivery, or after the retry has given up, is not
            // forwarded, but updates still stop.
            if (waitingForFix) {
                notifyLocation(location);
            }
            stopUpdates();
        }
    }

    private void notifyLocation(Location location) {
        if (listener != null) {
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            listener.onLocationFound(this, lat, lon);
            // The listener receives only one result; later fixes do not reach it.
            listener = null;
        }
        if (location != null) {
            // The location is recorded for analytics even when no listener is waiting.
            AnalyticsEvents.setLocation(null, location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void start(LocationListener2 listener) {
        // A fresh lookup starts only when no listener is held. A different non-null listener
        // replaces the old one, which is told its lookup was cleared, and the running lookup
        // continues for the new one. Null or the same listener changes nothing.
        if (this.listener == null) {
            this.listener = listener;
            requestInitialLocation();
        } else if (this.listener != listener) {
            if (listener != null) {
                this.listener.onLocationCleared(this);
                this.listener = listener;
            }
        }
    }

    private void clearListener() {
        if (listener != null) {
            listener.onLocationCleared(this);
            listener = null;
        }
    }

    @Override
    public boolean isActive() {
        return listener != null;
    }

    private void requestInitialLocation() {
        waitingForFix = true;
        // Cancels a retry left from an earlier request so that only one is pending.
        if (retryHandler != null) {
            retryHandler.removeCallbacks(retryRunnable);
        }
        Location lastLoc = findLocation(false);
        if (lastLoc == null) {
            // Give location updates some time, then try once more with a looser age limit
            retryHandler = new Handler();
            retryHandler.postDelayed(retryRunnable = new Runnable() {
                @Override
                public void run() {
                    // If a fix was delivered in the meantime, the retry only stops updates.
                    // Otherwise it tries the looser 25-minute limit and clears the listener when
                    // that also fails.
                    if (waitingForFix) {
                        Location lastLocation = findLocation(true);
                        if (lastLocation != null) {
                            notifyLocation(lastLocation);
                        } else {
                            clearListener();
                        }
                    }
                    stopUpdates();
                }
            }, 10000);
        } else {
            notifyLocation(lastLoc);
            waitingForFix = false;
        }
    }
}
