// Stand-in for the Urban Airship push manager (com.urbanairship.push.PushManager): push switch,
// device id (APID) and tags kept in the app's SharedPreferences. No push service is contacted;
// deliverNotificationOpened sends the broadcast that an opened notification would send.
package com.urbanairship.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.urbanairship.UAirship;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {

	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
	public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
	public static final String EXTRA_PUSH_ID = "com.urbanairship.push.PUSH_ID";
	public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";

	private static final String PREFS_NAME = "com.urbanairship.push";
	private static final String KEY_APID = "apid";
	private static final String KEY_TAGS = "tags";

	private static PushManager sShared;
	private static int sNotificationId;

	private final Context mContext;
	private final SharedPreferences mPrefs;
	private final PushPreferences mPreferences;

	private PushManager(Context context) {
		mContext = context;
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		mPreferences = new PushPreferences(mPrefs);
	}

	public static synchronized PushManager shared() {
		if (sShared == null || sShared.mContext != UAirship.shared().getApplicationContext()) {
			sShared = new PushManager(UAirship.shared().getApplicationContext());
		}
		return sShared;
	}

	public static void enablePush() {
		shared().mPreferences.setPushEnabled(true);
	}

	public static void disablePush() {
		shared().mPreferences.setPushEnabled(false);
	}

	/**
	 * The device id: made once while push is enabled and kept; null before that.
	 */
	public String getAPID() {
		String apid = mPrefs.getString(KEY_APID, null);
		if (apid == null && mPreferences.isPushEnabled()) {
			apid = UUID.randomUUID().toString();
			mPrefs.edit().putString(KEY_APID, apid).commit();
		}
		return apid;
	}

	public Set<String> getTags() {
		return new HashSet<String>(mPrefs.getStringSet(KEY_TAGS, new HashSet<String>()));
	}

	public void setTags(Set<String> tags) {
		mPrefs.edit().putStringSet(KEY_TAGS, new HashSet<String>(tags)).commit();
	}

	public PushPreferences getPreferences() {
		return mPreferences;
	}

	/**
	 * Sends, inside the app, the broadcast of a push notification the user opened, with the
	 * alert text, a push id and the push's own extras. Nothing is sent while push is disabled.
	 * Returns whether it was sent.
	 */
	public static boolean deliverNotificationOpened(String alert, String pushId, Bundle extras) {
		PushManager manager = shared();
		if (!manager.mPreferences.isPushEnabled()) {
			return false;
		}
		Intent intent = new Intent(ACTION_NOTIFICATION_OPENED);
		intent.setPackage(manager.mContext.getPackageName());
		if (extras != null) {
			intent.putExtras(extras);
		}
		intent.putExtra(EXTRA_ALERT, alert);
		intent.putExtra(EXTRA_PUSH_ID, pushId);
		intent.putExtra(EXTRA_NOTIFICATION_ID, ++sNotificationId);
		manager.mContext.sendBroadcast(intent);
		return true;
	}
}
