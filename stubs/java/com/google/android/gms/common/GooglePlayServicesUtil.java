// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil: an error dialog telling that
// location services are not available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	/**
	 * Null for SUCCESS; otherwise a dialog with an OK button.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		if (errorCode == ConnectionResult.SUCCESS) {
			return null;
		}
		// Ignores requestCode, which the Play services dialog uses to start a fix.
		return new AlertDialog.Builder(activity)
				.setMessage("Location services are not available on this device (error " + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
