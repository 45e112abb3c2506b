// Stand-in for the old Google Play services LocationClient (com.google.android.gms.location.LocationClient):
// answers from Android's LocationManager. connect() reports onConnected (or onConnectionFailed when
// there is no LocationManager) asynchronously on the main looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {

	private final LocationManager mLocationManager;
	private final ConnectionCallbacks mConnectionCallbacks;
	private final OnConnectionFailedListener mConnectionFailedListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<LocationListener, android.location.LocationListener> mListeners =
			new HashMap<LocationListener, android.location.LocationListener>();
	private boolean mConnecting;
	private boolean mConnected;

	public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
			OnConnectionFailedListener connectionFailedListener) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mConnectionCallbacks = connectionCallbacks;
		mConnectionFailedListener = connectionFailedListener;
	}

	@Override
	public void connect() {
		if (mConnected || mConnecting) {
			return;
		}
		mConnecting = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mConnecting) {
					return;
				}
				mConnecting = false;
				if (mLocationManager == null) {
					if (mConnectionFailedListener != null) {
						mConnectionFailedListener.onConnectionFailed(
								new ConnectionResult(ConnectionResult.SERVICE_MISSING, null));
					}
					return;
				}
				mConnected = true;
				if (mConnectionCallbacks != null) {
					mConnectionCallbacks.onConnected(null);
				}
			}
		});
	}

	@Override
	public void disconnect() {
		mConnecting = false;
		if (mConnected) {
			for (android.location.LocationListener listener : mListeners.values()) {
				mLocationManager.removeUpdates(listener);
			}
			mListeners.clear();
			mConnected = false;
		}
	}

	@Override
	public boolean isConnected() {
		return mConnected;
	}

	public boolean isConnecting() {
		return mConnecting;
	}

	/**
	 * The newest last known fix over the enabled providers, or null.
	 */
	public Location getLastLocation() {
		checkConnected();
		Location best = null;
		for (String provider : mLocationManager.getProviders(true)) {
			try {
				Location location = mLocationManager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException e) {
				// no permission for this provider
			}
		}
		return best;
	}

	/**
	 * Hands on to LocationManager updates (GPS and network for high accuracy, else network), on the
	 * main looper, at the request's interval.
	 */
	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		checkConnected();
		removeLocationUpdates(listener);
		android.location.LocationListener androidListener = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		List<String> enabled = mLocationManager.getProviders(true);
		boolean requested = false;
		// Every priority but high accuracy takes the network provider here, whereas the Play
		// services no-power priority only passes on fixes that other apps asked for.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (provider.equals(LocationManager.GPS_PROVIDER)
					&& request.getPriority() != LocationRequest.PRIORITY_HIGH_ACCURACY) {
				continue;
			}
			if (enabled.contains(provider)) {
				try {
					// Only the request's interval reaches LocationManager, with 0 metres; Play
					// services also applies a request's fastest interval and smallest
					// displacement.
					mLocationManager.requestLocationUpdates(provider, request.getInterval(), 0, androidListener,
							Looper.getMainLooper());
					requested = true;
				} catch (SecurityException e) {
					// no permission for this provider
				}
			}
		}
		if (requested) {
			mListeners.put(listener, androidListener);
		}
	}

	public void removeLocationUpdates(LocationListener listener) {
		android.location.LocationListener androidListener = mListeners.remove(listener);
		if (androidListener != null) {
			mLocationManager.removeUpdates(androidListener);
		}
	}

	private void checkConnected() {
		if (!mConnected) {
			throw new IllegalStateException("Not connected. Call connect() and wait for onConnected().");
		}
	}
}
