// Stand-in for the AdX install and event tracking SDK (com.AdX.tag.AdXConnect): logs the start and
// the events. Nothing is sent anywhere.
package com.AdX.tag;

import android.content.Context;
import android.util.Log;

public class AdXConnect {

	private static final String TAG = "AdXConnect";

	public static boolean DEBUG = false;

	private AdXConnect() {
	}

	public static void getAdXConnectInstance(Context context, boolean isUpdate, int logLevel) {
		Log.d(TAG, (isUpdate ? "update" : "install") + " start of " + context.getPackageName());
	}

	public static void getAdXConnectEventInstance(Context context, String event, String data, String currency,
			String custom) {
		Log.d(TAG, "event " + event + " data=" + data + " currency=" + currency + " custom=" + custom);
	}
}
