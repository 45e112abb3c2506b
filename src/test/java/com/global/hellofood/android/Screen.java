/*
 * Drives the app inside Robolectric the way a user would. server() starts the API server and the
 * map servers once and publishes their URLs as system properties. launch resets the app's statics
 * and starts the launcher activity. next and returnTo move along the activity stack, and they keep
 * each activity's controller and request code in two maps so that lifecycle calls and results
 * follow Android's order. Every click and screen change ends in idle, which runs the main looper
 * until the app has been quiet for QUIET_MILLIS or the given time runs out.
 */
package com.global.hellofood.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.global.hellofood.android.utils.ShoppingCartManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import pt.rocket.framework.Config;
import stubs.server.ApiServer;

/**
 * Drives the app as a user does: starts the server stand-in once, launches the manifest's
 * launcher activity, lets the main looper run while requests travel, reads and clicks what is shown.
 */
public final class Screen {

	/** How long the app must stay quiet (main looper idle, no server answering) before idle() returns. */
	private static final long QUIET_MILLIS = 500;

	/**
	 * Created on the first call to server() and replaced by restart; it is static, so one server
	 * serves every test in the JVM.
	 */
	private static ApiServer server;
	/**
	 * Holds the controller of every activity started through launch or next, which is needed to
	 * drive pause, stop, restart and destroy. returnTo removes destroyed entries, and launch drops
	 * those of earlier tests' applications.
	 */
	private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<Activity, ActivityController<? extends Activity>>();
	/**
	 * The request code each activity was started with, -1 for a plain start; returnTo reads it
	 * once to decide whether a result is delivered.
	 */
	private static final Map<Activity, Integer> requestCodes = new HashMap<Activity, Integer>();

	private Screen() {
	}

	public static synchronized ApiServer server() throws IOException {
		// Only the first call starts servers and sets the properties, and the app is pointed at
		// these URLs once, which is why restart must reuse the port.
		if (server == null) {
			// the stand-in's clock is set, so that no test depends on the hour or date it runs at
			if (System.getProperty("stubs.server.clock") == null) System.setProperty("stubs.server.clock", "2024-06-03T12:00:00");
			server = ApiServer.start();
			System.setProperty("hellofood.countries.url", server.getCountriesUrl());
			System.setProperty("hellofood.update.url", server.getUpdateUrl());
			System.setProperty("hellofood.creditcards.url", server.getCreditCardsUrl());
			System.setProperty("hellofood.voucher.url", server.getVoucherUrl());
			System.setProperty("hellofood.google.revoke.url", server.getGoogleRevokeUrl());
			stubs.server.GoogleMapsServer maps = stubs.server.GoogleMapsServer.start();
			// Places, geocoding and sitimapa each get their own server, all started before any
			// activity reads the properties.
			System.setProperty("hellofood.places.url", maps.getPlacesUrl());
			System.setProperty("hellofood.geocode.url", maps.getGeocodeUrl());
			System.setProperty("hellofood.sitimapa.url", stubs.server.SitimapaServer.start().getUrl());
		}
		return server;
	}

	/** Brings the server back on the port the app was pointed at, after a test stopped it. */
	public static synchronized void restart(int port) throws IOException {
		// Only the API server is replaced; the properties and the map servers set by server() stay
		// as they were.
		server = ApiServer.start(port);
	}

	/** Starts world A's activity that the manifest declares as MAIN/LAUNCHER. */
	public static Activity launch() throws Exception {
		return launch("com.global.hellofood.");
	}

	/** Starts the MAIN/LAUNCHER activity of the manifest whose class name starts with the prefix. */
	public static Activity launch(String prefix) throws Exception {
		// Makes sure the properties exist before the first activity reads them.
		server();
		Context context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
		// The first remaining match wins; if no launcher matches the prefix, found.get(0) throws
		// IndexOutOfBoundsException.
		found.removeIf(r -> !r.activityInfo.name.startsWith(prefix));
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
		// a new process knows no country or menu options yet and has an empty cart (the app's
		// statics outlive each test's application)
		Config.COUNTRY_ID = "";
		unnamed.AppConfig.clearCache();
		// After the cache is cleared, the configuration is reloaded for the country that the
		// preferences store holds.
		unnamed.AppConfig.loadConfiguration(unnamed.PreferencesStore.getSelectedCountryCode());
		pt.rocket.apicaller.GetMenusWithoutProductsApiCall.setMenuOptionalsArray(new ArrayList<pt.rocket.framework.objects.MenuOptional>());
		ShoppingCartManager.getSingleton().getShoppingCart().clear();
		// and a new event bus: the screens of an earlier test are never destroyed, so they would still be subscribed
		java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		// Nulling the static instance makes the next EventBus.getDefault build a fresh bus.
		bus.set(null, null);
		// Activities from earlier tests belong to another application object; dropping them keeps
		// loadingShown and returnTo away from stale screens.
		controllers.keySet().removeIf(a -> a.getApplication() != RuntimeEnvironment.getApplication());
		// setup runs create, start, resume and visible, and the activity gets the MAIN intent from
		// getIntent.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, main).setup();
		controllers.put(controller.get(), controller);
		// Startup gets up to 3000 ms and ends earlier after 500 quiet ms.
		idle(3000);
		return controller.get();
	}

	/**
	 * Opens the screen the app asked for last (from any activity or the application), as Android
	 * would: {@code from} is paused and stopped, the new activity created and resumed.
	 */
	public static Activity next(Activity from) throws Exception {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		// The same start is recorded in both lists; popping both keeps a later next or returnTo
		// from seeing it again.
		shadowOf(from).getNextStartedActivity();
		if (started == null) {
			throw new AssertionError("No screen was opened from " + from.getClass().getSimpleName());
		}
		// below is null for an activity not started through Screen, and its lifecycle is then left
		// alone.
		ActivityController<? extends Activity> below = controllers.get(from);
		if (below != null) {
			// Android's order is kept: the old screen pauses, the new one is created and resumed,
			// and only then does the old one stop.
			below.pause();
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, started.intent).setup();
		if (below != null) {
			below.stop();
		}
		controllers.put(controller.get(), controller);
		// The code is -1 for startActivity and the real code for startActivityForResult.
		requestCodes.put(controller.get(), started.requestCode);
		idle(1500);
		return controller.get();
	}

	/** The user leaves the app (Home): the screen is paused and stopped, as before Android may end the process. */
	public static void leave(Activity activity) {
		// The activity must have been started through launch or next, or the map lookup returns
		// null.
		controllers.get(activity).pause().stop();
	}

	/**
	 * The screens {@code above} (listed from the top down; finished, or removed by the system as
	 * FLAG_ACTIVITY_CLEAR_TOP does) are destroyed, and {@code below} comes to the front again: it
	 * gets the result of the lowest one if it asked for one, and an intent that was sent to it.
	 */
	public static void returnTo(Activity below, Activity... above) {
		for (Activity activity : above) {
			// Each destroyed controller leaves the map, so loadingShown and later calls ignore it.
			ActivityController<? extends Activity> controller = controllers.remove(activity);
			if (controller != null) {
				controller.pause().stop().destroy();
			}
		}
		ActivityController<? extends Activity> controller = controllers.get(below);
		// restart runs onRestart and onStart; resume comes only after the result and the new
		// intent, which Android also delivers before onResume.
		controller.restart();
		// above must hold at least one activity, and the last one listed is the one that was
		// started from below.
		Activity lowest = above[above.length - 1];
		Integer requestCode = requestCodes.remove(lowest);
		// remove ensures a result is delivered at most once, and a plain start (-1) gets none.
		if (requestCode != null && requestCode != -1) {
			shadowOf(below).receiveResult(lowest.getIntent(), shadowOf(lowest).getResultCode(), shadowOf(lowest).getResultIntent());
		}
		ShadowActivity.IntentForResult sent = shadowOf(below).peekNextStartedActivityForResult();
		// A start recorded on below that targets below's own class is a new intent for the screen
		// already running, as with FLAG_ACTIVITY_CLEAR_TOP; it is consumed and delivered through
		// newIntent instead of opening a second copy.
		if (sent != null && sent.intent.getComponent() != null
				&& sent.intent.getComponent().getClassName().equals(below.getClass().getName())) {
			shadowOf(below).getNextStartedActivityForResult();
			shadowOf(below).getNextStartedActivity();
			controller.newIntent(sent.intent);
		}
		controller.resume();
		idle(1500);
	}

	/** Opens the country chooser (unless it shows already), picks the country and confirms, as a user does. */
	public static void chooseCountry(Activity home, String country) {
		// find returns null when the country name is not shown, so the chooser is opened only when
		// needed.
		if (find(top(home), country) == null) {
			home.findViewById(R.id.countryContainer).performClick();
			idle(300);
		}
		click(home, country);
		click(home, "OK");
		idle(1500);
	}

	/** Runs the main looper for the given time, so that answers arriving from the server are handled. */
	public static void idle(long millis) {
		// Because quietSince starts at start, any wait of 500 ms or less runs its full time;
		// idle(1500) with a reply arriving at 200 ms returns about 500 ms after the last busy
		// check, near 700 ms.
		long start = System.currentTimeMillis();
		long quietSince = start;
		while (true) {
			ShadowLooper main = shadowOf(Looper.getMainLooper());
			// Busy is measured before idle() runs the queued work, so a task queued by a reply
			// counts even though this pass clears it.
			boolean busy = !main.isIdle() || ApiServer.busy() || loadingShown();
			main.idle();
			long now = System.currentTimeMillis();
			if (busy) {
				quietSince = now;
			}
			// done once nothing has happened for a while, or the time is up
			if (now - quietSince >= QUIET_MILLIS || now - start >= millis) {
				break;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// One last pass runs anything posted between the final check and the break.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether a live screen of this test shows the app's loading indicator. */
	private static boolean loadingShown() {
		for (Activity activity : controllers.keySet()) {
			// Only live screens of the current application count, so a screen left over from an
			// earlier test cannot keep the wait busy.
			if (activity.getApplication() == RuntimeEnvironment.getApplication() && !activity.isFinishing()
					&& !activity.isDestroyed()) {
				View loading = activity.findViewById(R.id.loading_indicator_container);
				// isShown is false when the view or any of its parents is hidden or detached.
				if (loading != null && loading.isShown()) {
					return true;
				}
			}
		}
		return false;
	}

	/** Opens the drawer with the action bar's home button, lets it slide open and picks the row. */
	public static void drawer(Activity home, String row) {
		home.findViewById(R.id.home).performClick();
		slide(home);
		click(home, row);
		// The second slide lets the drawer settle after the row is picked.
		slide(home);
	}

	private static void slide(Activity home) {
		// Fifty steps of 20 ms move the looper clock on by one second in all.
		for (int i = 0; i < 50; i++) {
			// nothing draws here, so the drawer's slide is moved on as a frame would
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// computeScroll advances the drawer's scroller by the time just passed.
			home.findViewById(R.id.drawer_layout).computeScroll();
		}
	}

	/** The view tree on top: the latest showing dialog, else the activity's window. */
	public static View top(Activity activity) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed dialog stays the latest one, so isShowing decides whether it still covers
		// the activity.
		if (dialog != null && dialog.isShowing()) {
			return dialog.getWindow().getDecorView();
		}
		return activity.getWindow().getDecorView();
	}

	/** Texts of the shown TextViews (buttons and fields included), in tree order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	/**
	 * The walk is pre-order; a hidden view hides its whole subtree, and blank or whitespace-only
	 * texts are left out.
	 */
	private static void collect(View view, List<String> out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				out.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Clicks the shown view whose text is the given one, then lets the app answer. */
	public static void click(Activity activity, String text) {
		View view = find(top(activity), text);
		if (view == null) {
			throw new AssertionError("Nothing shown reads \"" + text + "\": " + texts(top(activity)));
		}
		// Climbs to the nearest clickable ancestor, since a label inside a button or row is often
		// not clickable itself; the climb stops at a list row.
		while (!view.isClickable() && view.getParent() instanceof View) {
			if (view.getParent() instanceof android.widget.AdapterView) {
				break;
			}
			view = (View) view.getParent();
		}
		// A list row is not clicked with performClick: the AdapterView's item click is fired with
		// the row's position and id, which is what its listener receives.
		if (view.getParent() instanceof android.widget.AdapterView) {
			android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else {
			view.performClick();
		}
		idle(1500);
	}

	/**
	 * Returns the first match in pre-order; a null text compares as the string "null", and hidden
	 * subtrees are skipped.
	 */
	public static View find(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Draws the view tree into a PNG file. */
	public static void png(View root, String file) throws IOException {
		// Width and height are at least 1 because createBitmap rejects zero sizes, which a view
		// not yet laid out has.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
