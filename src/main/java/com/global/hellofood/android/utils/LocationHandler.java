/*
 * Gets one position fix from the fused location client and reports it to a listener. The
 * constructor starts connecting. getLocation sets flagCurrentLocation and reports the last known
 * fix when it is at most 20 seconds old; otherwise it requests high-accuracy updates and schedules
 * a 10-second timeout. onConnected, onLocationChanged and the timeout each report only while the
 * flag is set and clear it afterwards, so once one of them has reported, the others do nothing for
 * that request. A connection failure is stored and acted on only when a later lookup finds the
 * client disconnected.
 */
package com.global.hellofood.android.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.global.hellofood.android.fragments.dialogs.FoodpandaDialogFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

public class LocationHandler implements LocationListener,GooglePlayServicesClient.ConnectionCallbacks,GooglePlayServicesClient.OnConnectionFailedListener {

	private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
	private static final int MILLISECONDS_PER_SECOND = 1000;
	/**
	 * Maximum age in ms of a last known fix that is reported directly; older fixes trigger fresh
	 * updates.
	 */
	private static final int ACCEPTED_TIME_FRAME = 20000;
	/**
	 * 1000 × 1 = 1000 ms between updates at the fastest.
	 */
	private static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;
	public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
	/**
	 * 1000 × 5 = 5000 ms requested update interval.
	 */
	private static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
	
	/**
	 * Delay in ms before getLocation gives up waiting and reports a fix or an error.
	 */
	protected static final int MAXIMUM_TIME_WAIT_LOCATION = 10000;
	/**
	 * True while a getLocation request is waiting; every reporting path checks it and clears it.
	 */
	protected boolean flagCurrentLocation = false;
	private Context mContext;
	private LocationRequest mLocationRequest;
	private LocationClient mLocationClient;
	private LocationHandlerInterface mListener;
	/**
	 * Last failure from onConnectionFailed, kept until solveConnectionProblem acts on it and
	 * clears it.
	 */
	private ConnectionResult mConnectionResult;
	
	public LocationHandler(Context c,LocationHandlerInterface listerner){
		mContext = c;
		mListener = listerner;
		initLocation();
	}
	
	/**
	 * connect() returns before the client is connected; the outcome arrives through onConnected or
	 * onConnectionFailed on this object, which is passed as both callbacks.
	 */
	private void initLocation(){
		mLocationClient = new LocationClient(mContext, this, this);
		mLocationClient.connect();
		mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setInterval(UPDATE_INTERVAL);
		mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
		
		
	}
	
	public void removeLocationUpdates(){
		if(mLocationClient != null && mLocationClient.isConnected()){
			mLocationClient.removeLocationUpdates(this);
		}
	}
	
	/**
	 * Stop the service, disconnect the client
	 * and remove location updates if there are any.
	 */
	public void stop(){
		
		removeLocationUpdates();
		if(mLocationClient != null) mLocationClient.disconnect();
	}

	/**
	 * Reconnects the same client, for example after stop.
	 */
	public void connect() {
		if(mLocationClient != null) mLocationClient.connect();
	}
	
	
	/**
	 * Request code passed to both resolution paths, so the hosting activity receives the
	 * resolution result under this code.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 1000;
	/**
	 * Acts only with a FragmentActivity context: it launches the failure's own resolution when one
	 * exists, otherwise it shows the Play services error dialog. Clearing the stored failure
	 * afterwards means each failure is acted on once.
	 */
	private void solveConnectionProblem(){
		if(mContext instanceof FragmentActivity && mConnectionResult != null){
			if (mConnectionResult.hasResolution()) {
				try {
					// Start an Activity that tries to resolve the error
					mConnectionResult.startResolutionForResult(
							(FragmentActivity)mContext,
							CONNECTION_FAILURE_RESOLUTION_REQUEST);
					/*
					 * Thrown if Google Play services canceled the original
					 * PendingIntent
					 */
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
				}
			} else {
				showErrorDialog(mConnectionResult.getErrorCode());
			}
			mConnectionResult = null;
		}
	}
	
	/**
	 * Returns a usable fix or null. When disconnected it first acts on any stored failure and
	 * returns null. When connected it returns the last fix only if one exists and is at most 20 s
	 * old; otherwise it starts updates to this listener and returns null. For example, a fix 25000
	 * ms old exceeds 20000, so updates are requested.
	 */
	private Location getCurrentLocation() {
		Location mCurrentLocation = null;
		if(mLocationClient != null){
			if(!mLocationClient.isConnected()){
				if(mConnectionResult != null){
					solveConnectionProblem();
				}
				return null;
			}
			mCurrentLocation = mLocationClient.getLastLocation();
			if (mCurrentLocation == null ||  (System.currentTimeMillis() - mCurrentLocation.getTime()) > ACCEPTED_TIME_FRAME) {
			   // request location updates
			   mLocationClient.requestLocationUpdates(mLocationRequest, (LocationListener) this);
			   mCurrentLocation = null;
			}
		}
		return mCurrentLocation;
	}
	
	/**
	 * Nothing is shown when the context is not a FragmentActivity or Play services offers no
	 * dialog for the code.
	 */
	private void showErrorDialog(int errorCode) {

		if(mContext instanceof FragmentActivity){
			// Get the error dialog from Google Play services
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode,
					(FragmentActivity)mContext, CONNECTION_FAILURE_RESOLUTION_REQUEST);

			// If Google Play services can provide an error dialog
			if (errorDialog != null) {
				// Create a new DialogFragment in which to show the error
				FoodpandaDialogFragment errorFragment = new FoodpandaDialogFragment();
				// Set the dialog in the DialogFragment
				errorFragment.setDialog(errorDialog);
				// Show the error dialog in the DialogFragment
				errorFragment.show(
						((FragmentActivity) mContext).getSupportFragmentManager(),
						"Location Updates");
			}
		}
		
		

	}
	
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		mConnectionResult = connectionResult;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// A getLocation made before connecting is still waiting, so look for a fix now.
		if(flagCurrentLocation){
			Location current = getCurrentLocation();
			if(current != null){
				if(mListener != null)mListener.onNewLocation(this, current.getLatitude(), current.getLongitude());
				flagCurrentLocation = false;
			}
		}
	}

	@Override
	public void onDisconnected() { }

	@Override
	public void onLocationChanged(Location location) {
		// Updates are removed on the first non-null fix, so each request receives at most one
		// update; the flag is cleared even when nothing was waiting.
		if(location != null){
			removeLocationUpdates();
			if(flagCurrentLocation){
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				if(mListener != null)mListener.onNewLocation(this, latitude, longitude);
			}
			flagCurrentLocation = false;
		}
	}
	
	/**
	 * The listener may be called synchronously inside this call when a fresh enough fix already
	 * exists.
	 */
	public void getLocation(){
		flagCurrentLocation = true;
		
		Location current = getCurrentLocation();
		if(current != null){
			double latitude = current.getLatitude();
			double longitude = current.getLongitude();
			if(mListener != null)mListener.onNewLocation(this, latitude, longitude);
			flagCurrentLocation = false;
		}else{
			// new Handler() binds to the calling thread's Looper, so getLocation must run on a
			// thread that has one, such as the main thread.
			final Handler h = new Handler();
			final int delay = MAXIMUM_TIME_WAIT_LOCATION;
	
			h.postDelayed(new Runnable()
			{
			    public void run()
			    {	
			    	// If the request is still waiting after 10 s, it tries the last fix once more
			    	// and reports either that fix or onError; in every case it then removes
			    	// updates and clears the flag.
			    	if(flagCurrentLocation){
			    		Location current = getCurrentLocation();
			    		if(current != null){
			    			double latitude = current.getLatitude();
			    			double longitude = current.getLongitude();
			    			if(mListener != null)mListener.onNewLocation(LocationHandler.this, latitude, longitude);
			    		}else{
			    			if(mListener != null)mListener.onError(LocationHandler.this);
			    		}
			    	}
			    	removeLocationUpdates();
			    	flagCurrentLocation = false;
			    }
			}, delay);
		}
	}
	
	public interface LocationHandlerInterface{
		
		void onNewLocation(LocationHandler l,double latitude,double longitude);
		void onError(LocationHandler l);
	}

	
	
}
