/*
 * Walks the second launcher through the splash, the onboarding country and language choices,
 * manual address entry and the home screen, capturing each step with StartApp.show. It then opens
 * the navigation drawer and captures it. The steps depend on their order: each click looks for a
 * text on the screen just captured. Screen.next hands over the activity that the previous one
 * started.
 */
package com.global.hellofood.android;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * World B's start command (see README): the server stand-in comes up, the manifest's second
 * launcher (SplashScreenActivity) starts, and each screen it leads to is printed and drawn to
 * target/start-b-*.png: the splash, then the country list of the onboarding.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppB {

	@Test
	public void start() throws Exception {
		Activity splash = Screen.launch("com.global.foodpanda.");
		StartApp.show(splash, "start-b-splash");
		Activity onboarding = Screen.next(splash);
		StartApp.show(onboarding, "start-b-countries");
		Screen.click(onboarding, "Indonesia");
		StartApp.show(onboarding, "start-b-languages");
		Screen.click(onboarding, "Bahasa Indonesia");
		StartApp.show(onboarding, "start-b-onboarding");
		Screen.click(onboarding, "Masukkan alamat secara manual");
		Activity home = Screen.next(onboarding);
		StartApp.show(home, "start-b-home");
		android.view.ViewGroup bar = (android.view.ViewGroup) ((android.support.v7.app.AppCompatActivity) home).getSupportActionBar().getCustomView();
		// Clicks the first ImageButton among the window's touchable views. The break makes sure
		// only one button is pressed.
		for (android.view.View v : home.getWindow().getDecorView().getTouchables()) {
			if (v instanceof android.widget.ImageButton) { v.performClick(); break; }
		}
		// Advances the main looper in 50 steps of 20 ms, one second in all. After each step it
		// calls computeScroll on the drawer layout, so the drawer's scroll moves along with the
		// clock rather than being read only at the end.
		for (int i = 0; i < 50; i++) {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			home.findViewById(R.id.drawerLayout).computeScroll();
		}
		Screen.idle(1000);
		StartApp.show(home, "start-b-drawer");
	}
}
