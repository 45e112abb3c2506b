/*
 * Turns an opened push notification into a launch of HomeActivity. onReceive drops every other
 * action and copies the notification's text extras into a map. NavigationActionContext and
 * PopupActionContext each build themselves from that map, and whichever ones come back are
 * attached as extras before the activity starts.
 */
package com.global.hellofood.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.global.hellofood.android.R;
import com.global.hellofood.android.activities.HomeActivity;
import com.urbanairship.push.PushManager;

import java.util.HashMap;
import java.util.Map;

import pt.rocket.framework.Constants;
import pt.rocket.framework.Log;

/**
 * Receives the push notification the user opened and opens the app on the page the push names:
 * its values become a NavigationActionContext and a PopupActionContext for HomeActivity.
 */
public class IntentReceiver extends BroadcastReceiver {

	private static final String TAG = "IntentReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!PushManager.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			return;
		}

		Map<String, String> values = new HashMap<String, String>();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				// Only text values are kept, so extras of other types never reach the map.
				if (value instanceof String) {
					values.put(key, (String) value);
				}
			}
		}
		Log.d(TAG, "notification opened: " + values);

		Intent launch = new Intent(context, HomeActivity.class);
		// A receiver has no activity task, so NEW_TASK is required; CLEAR_TOP together with
		// SINGLE_TOP reuses a running HomeActivity instead of stacking a second one.
		launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		NavigationActionContext navigation = NavigationActionContext.createFromNotificationValues(values);
		// A null result means the push names no page, and home opens without navigation extras.
		if (navigation != null) {
			launch.putExtra(Constants.BUNDLE_NAVIGATION_ACTION_CONTEXT, navigation);
			// A running HomeActivity acts on the new extras only through the initial page, which
			// rebuilds the address page whose search fragment follows the navigation.
			launch.putExtra(HomeActivity.INITIAL_PAGE, HomeActivity.ADDRESS_ITEM);
		}

		PopupActionContext popup = PopupActionContext.createFromNotificationValues(values, context.getString(R.string.app_name));
		if (popup != null) {
			launch.putExtra(Constants.BUNDLE_POPUP_ACTION_CONTEXT, popup);
		}

		context.startActivity(launch);
	}
}
