/*
 * Checks the first screen. The country list must offer the four countries, and choosing each
 * country must put a different fragment into searchComponentFrame: polygon, postcode, location or
 * area search. A second test stops the API server, launches the app and expects the timeout
 * message. It restarts the server on the same port in a finally block, so later tests find it
 * again.
 */
package com.global.hellofood.android.fragments.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.global.hellofood.android.R;
import com.global.hellofood.android.Screen;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ApiServer;

/** The start: the launcher shows the address page; each country brings its own search form. */
@RunWith(RobolectricTestRunner.class)
public class AddressSearchStartTest {

	@Test
	public void startListsCountriesAndEachCountryShowsItsForm() throws Exception {
		Activity activity = Screen.launch();
		activity.findViewById(R.id.countryContainer).performClick();
		Screen.idle(300);
		List<String> shown = Screen.texts(Screen.top(activity));
		// The shown texts go into the message, so a failure lists what was on screen. containsAll
		// also allows other countries to be present.
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Colombia", "Indonesia", "Kenya", "United Kingdom")));

		choose(activity, "Colombia");
		assertTrue(searchForm(activity) instanceof SearchByPolygonFragment);
		choose(activity, "United Kingdom");
		assertTrue(searchForm(activity) instanceof SearchByPostcodeFragment);
		choose(activity, "Kenya");
		assertTrue(searchForm(activity) instanceof SearchByLocation);
		choose(activity, "Indonesia");
		// two languages and none saved: the language is asked first
		Screen.click(activity, "English");
		Screen.click(activity, "OK");
		assertTrue(searchForm(activity) instanceof SearchByAreaFragment);
	}

	@Test
	public void startWithoutServerShowsMessage() throws Exception {
		ApiServer server = Screen.server();
		// The port is read before stopping, so Screen.restart can bring the server back on it. The
		// finally block runs even when the assertion fails.
		int port = server.getPort();
		server.stop();
		try {
			Activity activity = Screen.launch();
			assertTrue(Screen.texts(Screen.top(activity)).contains(activity.getString(R.string.STRING_TIMEOUT)));
		} finally {
			Screen.restart(port);
		}
	}

	/**
	 * Chooses the country and checks that the country field now shows its name. A wrong pick
	 * therefore fails here rather than at the fragment check.
	 */
	private static void choose(Activity activity, String country) {
		Screen.chooseCountry(activity, country);
		assertEquals(country, ((android.widget.TextView) activity.findViewById(R.id.countryContainer)
				.findViewById(R.id.fieldTextView)).getText().toString());
	}

	/**
	 * The fragment currently in the search frame, or null if none is there.
	 */
	private static Fragment searchForm(Activity activity) {
		return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.searchComponentFrame);
	}
}
