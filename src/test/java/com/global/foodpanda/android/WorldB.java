/*
 * Test helpers that drive world B's launcher through Robolectric the way a user would. onboarding
 * launches the app and follows on to the next activity, home clicks through the country, the
 * language and the skip button, area fills the address picker, and drawer opens the navigation
 * drawer and picks a row. Each step finds its screen from the one before, so the calls have to run
 * in this order.
 */
package com.global.foodpanda.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import com.global.hellofood.android.R;
import com.global.hellofood.android.Screen;

import java.time.Duration;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

import unnamed.AppConfig;

/** Drives world B from its own launcher, as a new user does (see Screen for the common steps). */
public final class WorldB {

	private WorldB() {
	}

	/** A first start: the splash, then the onboarding's country list. */
	public static Activity onboarding() throws Exception {
		return Screen.next(Screen.launch("com.global.foodpanda."));
	}

	/**
	 * A first start that picks the country (and the language, when it has two), skips the
	 * onboarding pages with the given button and returns the home screen.
	 */
	public static Activity home(String country, String language, String skip) throws Exception {
		Activity onboarding = onboarding();
		Screen.click(onboarding, country);
		if (language != null) {
			Screen.click(onboarding, language);
		}
		Screen.click(onboarding, skip);
		return Screen.next(onboarding);
	}

	/**
	 * On the address page: the city field (it reads the city chosen before, else "City"), the city,
	 * its district and the district's area picked, then the picker closed, which keeps the area.
	 */
	public static void area(Activity home, String city, String district, String area) {
		// Reads the stored country data directly, so it must run after a country was picked; a
		// null city means no city was chosen yet.
		Screen.click(home, AppConfig.getCountryData().getCity() == null ? "City" : AppConfig.getCountryData().getCity().getName());
		Screen.click(home, city);
		Screen.click(home, district);
		// Area rows read "area, district": area "Kilimani" in district "Westlands" is clicked as
		// "Kilimani, Westlands".
		Screen.click(home, area + ", " + district);
		// Backing out of the latest dialog closes the picker, and the 2000 ms idle lets the
		// address page settle.
		ShadowDialog.getLatestDialog().onBackPressed();
		Screen.idle(2000);
	}

	/** Opens the drawer with the toolbar's button, picks the row and returns the texts shown then. */
	public static List<String> drawer(Activity home, String row) {
		// The first touchable ImageButton in the window is taken as the toolbar's drawer button,
		// and break stops after that one click.
		for (View view : home.getWindow().getDecorView().getTouchables()) {
			if (view instanceof ImageButton) {
				view.performClick();
				break;
			}
		}
		// The drawer has to slide open before its row can be clicked, and slide shut again before
		// the page's texts are read.
		slide(home);
		Screen.click(home, row);
		slide(home);
		Screen.idle(1500);
		return Screen.texts(Screen.top(home));
	}

	/** Lets the drawer slide, as frames would. */
	private static void slide(Activity home) {
		// 50 steps of 20 ms give one simulated second, and computeScroll moves the drawer's
		// scroller forward at each step.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			home.findViewById(R.id.drawerLayout).computeScroll();
		}
	}
}
