/*
 * Obtains one current position from the Android LocationManager and hands it once to the listener
 * passed to start. startLocating first looks for a last known fix no older than a minute. If there
 * is none, getLastKnown requests GPS and network updates, which flow through locationListener into
 * onLocation until a fresh fix arrives. Timeouts on timeoutHandler end the attempt after 20
 * seconds. Every notification clears listener, so each listener is called at most once, and stop
 * reports onLocationCleared to any listener still waiting.
 */
package unnamed;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;

public class LocationFinder extends LocationResolver {

    private LocationResolver.LocationListener2 listener;
    private LocationManager locationManager;

    /**
     * True from the start of locating until a fix is delivered, no provider is found or stop runs.
     * Timeouts and onLocation deliver a position only while it is set.
     */
    protected boolean updating = false;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this object.
     */
    private Handler timeoutHandler = new Handler();

    public LocationFinder(ContainerFragment containerFragment) {
        super(containerFragment);
        locationManager = (LocationManager) containerFragment
                .getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    protected void finalize() throws Throwable {
        stop(true);
        super.finalize();
    }

    /**
     * removeUpdates may throw SecurityException once the location permission is gone. It is
     * ignored so the flag and the listener are still reset. Timeouts already posted stay queued.
     */
    @Override
    public void stop(boolean connected) {
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(locationListener);
            } catch (SecurityException e) {
                // ignore
            }
        }
        updating = false;
        notifyFailure();
        listener = null;
    }

    @Override
    public boolean isActive() {
        return listener != null;
    }

    private void startLocating() {
        updating = true;
        // Drops timeouts left from an earlier request so they cannot stop this one early.
        timeoutHandler.removeCallbacksAndMessages(null);
        Location lastKnown = getLastKnown(true);
        if (lastKnown != null) {
            notifyLocation(lastKnown.getLatitude(), lastKnown.getLongitude());
            updating = false;
        } else {
            // while waiting for updates:
            // after 20 seconds, fall back to the last known location
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After 20 seconds, a pending request gets a position only if a fix no older
                    // than a minute exists by then, since getLastKnown returns fresh fixes only.
                    // Otherwise the listener is told the location was cleared.
                    if (updating) {
                        // returns pending location
                        Location pendingLocation = getLastKnown(false);
                        if (pendingLocation != null) {
                            double latitude = pendingLocation.getLatitude();
                            double longitude = pendingLocation.getLongitude();
                            notifyLocation(latitude, longitude);
                        } else {
                            notifyFailure();
                        }
                    }
                    stop(true);
                }
            }, 20000);
        }
    }

    private void notifyLocation(double latitude, double longitude) {
        // notify location only once!
        if (listener != null) {
            listener.onLocationFound(this, latitude, longitude);
            listener = null;
        }
    }

    private void notifyFailure() {
        if (listener != null) {
            listener.onLocationCleared(this);
            listener = null;
        }
    }

    @Override
    public void start(LocationResolver.LocationListener2 newListener) {
        // start locating for the first listener; a pending listener is cleared and replaced
        if (listener == null) {
            listener = newListener;
            startLocating();
        } else {
            // The same listener, or null, changes nothing. A different listener takes over the
            // running attempt without restarting it, and the displaced one gets onLocationCleared.
            if (listener != newListener && newListener != null) {
                listener.onLocationCleared(this);
                listener = newListener;
            }
        }
    }

    @Override
    public void connect() {
        // nothing
    }

    /**
     * Registers for both GPS and network updates every 100 ms, with no minimum distance.
     * requestLocationUpdates throws IllegalArgumentException for a provider the device lacks, so
     * either registration may fail on its own. A SecurityException propagates to getLastKnown,
     * which catches it.
     */
    private void requestUpdates() throws SecurityException {
        if (locationManager != null) {
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 0f,
                        locationListener);
            } catch (IllegalArgumentException e) {
                // ignore
            }

            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100, 0f,
                        locationListener);
            } catch (IllegalArgumentException e) {
                // ignore
            }

            // A second 20-second timeout that only stops, separate from the fallback posted by
            // startLocating.
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.logSimple("timeout for location, remove updates");
                    stop(true);
                }
            }, 20000);
        }
    }

    /**
     * Status and provider events call this with null; it then reads the last known fix without
     * requesting more updates. A stale fix is ignored, so waiting goes on. A fresh fix ends the
     * attempt and is reported only if updating is still set.
     */
    private void onLocation(Location lastLocation) {
        if (lastLocation == null) {
            lastLocation = getLastKnown(false);
        }

        // announce location
        if (lastLocation != null && isFresh(lastLocation)) {
            if (updating) {
                notifyLocation(lastLocation.getLatitude(), lastLocation.getLongitude());
            }
            stop(true);
        }
    }

    private Location getLastKnown(boolean request) {
        Criteria fine = new Criteria();
        fine.setAccuracy(Criteria.ACCURACY_FINE);
        // With enabledOnly false a provider may be chosen even while disabled, and the fine and
        // coarse choices may name the same provider.
        String bestProvider = locationManager.getBestProvider(fine, false);

        Criteria coarse = new Criteria();
        coarse.setAccuracy(Criteria.ACCURACY_COARSE);
        String coarseProvider = locationManager.getBestProvider(coarse, false);

        Location lastKnownLocation = null;
        try {
            if (bestProvider != null || coarseProvider != null) {
                // same provider
                if (isSameProvider(bestProvider, coarseProvider)) {
                    String provider = bestProvider;
                    lastKnownLocation = locationManager.getLastKnownLocation(provider);
                } else {
                    // pick one of both last known locations
                    Location bestLocation = null;
                    if (bestProvider != null) {
                        bestLocation = locationManager.getLastKnownLocation(bestProvider);
                    }
                    Location coarseLocation = null;
                    if (coarseProvider != null) {
                        coarseLocation = locationManager.getLastKnownLocation(coarseProvider);
                    }
                    lastKnownLocation = pickBetter(bestLocation, coarseLocation);
                }

                // only announce fresh location!
                boolean freshProvidedLocation = false;
                try {
                    freshProvidedLocation = isFresh(lastKnownLocation);
                } catch (SecurityException e) {
                    return lastKnownLocation;
                }
                if (freshProvidedLocation) {
                    return lastKnownLocation;
                }

                // wait for location updates
                if (!freshProvidedLocation && request) {
                    requestUpdates();
                }
            } else {
                // No provider of either accuracy exists, so a running attempt fails at once.
                // startLocating still posts its timeout, which then finds updating false and only
                // stops.
                if (updating) {
                    updating = false;
                    notifyFailure();
                }
            }
        } catch (SecurityException e) {
            // location permission not granted
        }
        return null;
    }

    /**
     * Fresh means at most 60,000 ms older than the wall clock: a fix 45 s old qualifies, one 61 s
     * old does not.
     */
    private boolean isFresh(Location lastLocation) {
        return lastLocation != null
                && System.currentTimeMillis() - lastLocation.getTime() <= 1000 * 60;
    }

    /**
     * A null side loses to the other, and fixes more than a minute apart go to the newer one.
     * Otherwise accuracy decides, in metres where smaller is better. For example, first 30 s newer
     * with accuracy 50 against 20 gives accDelta 30: less accurate but not over 200, so first wins
     * only if both share a provider. The accuracy difference is truncated to int, so a gap under 1
     * m counts as equal.
     */
    private Location pickBetter(Location first, Location second) {
        Location bestResult = null;
        if (second == null) {
            bestResult = first;
        } else if (first == null) {
            bestResult = second;
        } else {
            long timeDelta = first.getTime() - second.getTime();
            boolean significantlyNewer = timeDelta > 1000 * 60;
            boolean significantlyOlder = timeDelta < -1000 * 60;
            boolean newer = timeDelta > 0;

            if (significantlyNewer) {
                bestResult = first;
            } else if (significantlyOlder) {
                bestResult = second;
            } else {
                int accDelta = (int) (first.getAccuracy() - second.getAccuracy());
                boolean moreAccurate = accDelta < 0;
                boolean lessAccurate = accDelta > 0;
                boolean significantlyWorse = accDelta > 200;

                boolean sameProvider = isSameProvider(first.getProvider(), second.getProvider());
                if (moreAccurate || (newer && !lessAccurate)
                        || (newer && !significantlyWorse && sameProvider)) {
                    bestResult = first;
                } else {
                    bestResult = second;
                }
            }
        }
        return bestResult;
    }

    private boolean isSameProvider(String firstProvider, String secondProvider) {
        return firstProvider == null ? secondProvider == null : firstProvider.equals(secondProvider);
    }

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (status == LocationProvider.AVAILABLE) {
                onLocation(null);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            // retry on new provider
            onLocation(null);
        }

        @Override
        public void onProviderDisabled(String provider) {
            // nothing, just wait for new provider
        }

        @Override
        public void onLocationChanged(Location location) {
            onLocation(location);
        }
    };
}
