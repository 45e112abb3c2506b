// Stand-in for Urban Airship push preferences (com.urbanairship.push.PushPreferences): push switch,
// quiet time and alias, kept in the app's SharedPreferences.
package com.urbanairship.push;

import android.content.SharedPreferences;

import java.util.Date;

public class PushPreferences {

	private static final String KEY_PUSH_ENABLED = "push_enabled";
	private static final String KEY_QUIET_TIME_ENABLED = "quiet_time_enabled";
	private static final String KEY_QUIET_TIME_START = "quiet_time_start";
	private static final String KEY_QUIET_TIME_END = "quiet_time_end";
	private static final String KEY_ALIAS = "alias";

	private final SharedPreferences mPrefs;

	PushPreferences(SharedPreferences prefs) {
		mPrefs = prefs;
	}

	public boolean isPushEnabled() {
		return mPrefs.getBoolean(KEY_PUSH_ENABLED, false);
	}

	void setPushEnabled(boolean enabled) {
		mPrefs.edit().putBoolean(KEY_PUSH_ENABLED, enabled).commit();
	}

	public boolean isQuietTimeEnabled() {
		return mPrefs.getBoolean(KEY_QUIET_TIME_ENABLED, false);
	}

	public void setQuietTimeEnabled(boolean enabled) {
		mPrefs.edit().putBoolean(KEY_QUIET_TIME_ENABLED, enabled).commit();
	}

	/**
	 * Start and end of the quiet time, or null when none was set.
	 */
	public Date[] getQuietTimeInterval() {
		if (!mPrefs.contains(KEY_QUIET_TIME_START) || !mPrefs.contains(KEY_QUIET_TIME_END)) {
			return null;
		}
		return new Date[] { new Date(mPrefs.getLong(KEY_QUIET_TIME_START, 0)),
				new Date(mPrefs.getLong(KEY_QUIET_TIME_END, 0)) };
	}

	public void setQuietTimeInterval(Date start, Date end) {
		mPrefs.edit().putLong(KEY_QUIET_TIME_START, start.getTime())
				.putLong(KEY_QUIET_TIME_END, end.getTime()).commit();
	}

	public void setAlias(String alias) {
		mPrefs.edit().putString(KEY_ALIAS, alias).commit();
	}
}
