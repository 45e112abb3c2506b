/*
 * Starts the app's launcher activity under Robolectric with native graphics, then prints each
 * screen's texts and saves the screen as a PNG under target. It then taps the country field and
 * captures the screen again. The second capture is skipped when the country field is missing or
 * hidden, so the run still finishes when the launch lands on some other screen.
 */
package com.global.hellofood.android;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): the server stand-in comes up, the launcher activity starts as the
 * manifest declares it, and the texts on the screen are printed and drawn to target/start-screen.png.
 * The country field is then tapped, and the country list is printed and drawn to target/start-countries.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity activity = Screen.launch();
		show(activity, "start-screen");
		View country = activity.findViewById(R.id.countryContainer);
		// A null or hidden field means another screen is showing, so clicking it would either fail
		// or do nothing. The country capture is skipped in that case.
		if (country != null && country.isShown()) {
			country.performClick();
			// The wait through Screen.idle gives the list opened by the click time to appear
			// before it is read.
			Screen.idle(1500);
			show(activity, "start-countries");
		}
	}

	/**
	 * StartAppB uses this too. It prints a header with the activity's class name and the capture
	 * name, then every text Screen.texts finds under the top view, then writes target/<name>.png.
	 * For example, "start-screen" gives target/start-screen.png.
	 */
	static void show(Activity activity, String name) throws Exception {
		View top = Screen.top(activity);
		System.out.println("=== " + activity.getClass().getSimpleName() + " (" + name + ") ===");
		for (String text : Screen.texts(top)) {
			System.out.println(text);
		}
		String file = "target/" + name + ".png";
		Screen.png(top, file);
		System.out.println("=== drawn to " + file + " ===");
	}
}
