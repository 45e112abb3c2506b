/*
 * Keeps app-rating state in a private preferences file and shows the rate prompt. appLaunched
 * updates a launch counter and the first-launch time, and rateApplication sends the user to the
 * store page. showRateDialog ties them together: its buttons open the store page or reset the
 * sales counter kept in the same file, and its dismiss hook hands control back to the caller. All
 * methods reach the file only through getPreferences, so every key lands in the same store.
 */
package com.global.hellofood.android.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.global.hellofood.android.R;

/**
 * Asks the user to rate the app in the store. The counters live in the preferences file
 * "<package>.appirater", which CheckoutThankYouActivity shares: it counts the sales under
 * "number_of_sales" and shows the rate dialog when the count reaches
 * R.integer.appirator_sales_before_reminding.
 */
public class Appirater {

	private static final String PREFS_SUFFIX = ".appirater";
	private static final String KEY_NUMBER_OF_SALES = "number_of_sales";
	private static final String KEY_LAUNCH_COUNT = "launch_count";
	private static final String KEY_DATE_FIRST_LAUNCH = "date_firstlaunch";

	/**
	 * Builds the file name from the package name, e.g. "com.example" gives
	 * "com.example.appirater"; MODE_PRIVATE keeps the file to this app.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(context.getPackageName() + PREFS_SUFFIX, Context.MODE_PRIVATE);
	}

	/**
	 * Counts the launch and keeps the time of the first one.
	 */
	public static void appLaunched(Context context) {
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(KEY_LAUNCH_COUNT, prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1);
		// A stored 0 means there was no first launch yet, so the time is written once and later
		// launches keep it.
		if (prefs.getLong(KEY_DATE_FIRST_LAUNCH, 0) == 0) {
			editor.putLong(KEY_DATE_FIRST_LAUNCH, System.currentTimeMillis());
		}
		// commit writes synchronously, so a read right after this call sees the new count.
		editor.commit();
	}

	/**
	 * Opens the store page of this app.
	 */
	public static void rateApplication(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		// NEW_TASK lets the call work from a context that is not an Activity, such as the
		// application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No store application is installed to open the page.
		}
	}

	/**
	 * Shows the rate dialog and runs onDone once it is closed. "Rate" opens the store page,
	 * "Remind me later" starts the sales count again so the dialog comes back after as many sales
	 * again, and "No, thanks" leaves the count past the threshold so it never shows again.
	 */
	public static void showRateDialog(final Context context, final Runnable onDone) {
		String appName = context.getString(R.string.app_name);
		// The title and the message are format strings that take the app name as their argument.
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.STRING_APPIRATER_MESSAGE_TITLE, appName))
				.setMessage(context.getString(R.string.STRING_APPIRATER_MESSAGE, appName))
				.setPositiveButton(R.string.STRING_RATE, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						rateApplication(context);
					}
				})
				.setNeutralButton(R.string.STRING_APPIRATER_RATE_LATER, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Overwrites the counter with 0 through a synchronous commit before the
						// dialog closes.
						getPreferences(context).edit().putInt(KEY_NUMBER_OF_SALES, 0).commit();
					}
				})
				.setNegativeButton(R.string.STRING_APPIRATER_NO_THANKS, null)
				.create();
		// Runs onDone on every close, whichever button was pressed and also when the user backs
		// out, so onDone must not be null.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				onDone.run();
			}
		});
		// Needs a context that can show a window, such as an Activity.
		dialog.show();
	}
}
