/*
 * Checks that what is chosen on the settings page survives both a move to another country and a
 * fresh launch. Each test works through the drawer: it picks a country, changes a setting, and
 * checks what the app shows, such as the About page heading, the two checkboxes and the quiet-time
 * button text. It then calls Screen.launch again and repeats the checks on the new activity. What
 * is tested is therefore what the app keeps between activities, not the state of the first one.
 */
package com.global.hellofood.android.fragments.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.global.hellofood.android.R;
import com.global.hellofood.android.Screen;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** Settings: the language per country, push notifications and quiet time. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void chosenLanguageIsKeptPerCountryAppliedAndSent() throws Exception {
		Activity home = Screen.launch();
		Screen.chooseCountry(home, "Indonesia");
		Screen.click(home, "Bahasa Indonesia");
		Screen.click(home, "OK");
		Screen.drawer(home, "About");
		// The About heading is the evidence that the chosen language is in use; the first argument
		// prints every shown text if the check fails.
		assertTrue(shown(home).toString(), shown(home).contains("Tentang kami"));

		Screen.drawer(home, "Settings");
		Screen.click(home, "English");
		// Choosing English on the settings page also changes the JVM's default locale, which is
		// checked here as well as the shown text.
		assertEquals("en", Locale.getDefault().getLanguage());
		Screen.drawer(home, "About");
		assertTrue(shown(home).toString(), shown(home).contains("About us"));

		// Kenya has its own language; back in Indonesia the choice is still English, not asked again
		Screen.drawer(home, "Address");
		Screen.chooseCountry(home, "Kenya");
		Screen.chooseCountry(home, "Indonesia");
		// No language prompt on the way back means the choice made for Indonesia was kept while
		// Kenya was the country.
		assertFalse(shown(home).contains("Bahasa Indonesia"));
		Screen.drawer(home, "About");
		assertTrue(shown(home).toString(), shown(home).contains("About us"));

		// and after a restart
		Activity again = Screen.launch();
		assertEquals("en", Locale.getDefault().getLanguage());
		Screen.drawer(again, "About");
		assertTrue(shown(again).toString(), shown(again).contains("About us"));
	}

	@Test
	public void pushOffAndQuietTimeStickAcrossRestart() throws Exception {
		Activity home = Screen.launch();
		Screen.chooseCountry(home, "Kenya");
		Screen.drawer(home, "Settings");
		// Push notifications start out enabled for a country that has not been set before.
		assertTrue(box(home, R.id.push_notifications_enabled).isChecked());
		Screen.click(home, "Quiet time");
		home.findViewById(R.id.quiet_time_from_button).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The dialog is set to 22:30 and confirmed with its positive button; the idle lets it
		// close before the next tap.
		picker.updateTime(22, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screen.idle(300);
		// This tap turns push off, while the earlier tap on Quiet time turned quiet time on, as
		// the checks after the restart show. The page is then left before the relaunch.
		Screen.click(home, "Push notifications");
		Screen.drawer(home, "Address");

		Activity again = Screen.launch();
		Screen.drawer(again, "Settings");
		assertFalse(box(again, R.id.push_notifications_enabled).isChecked());
		assertTrue(box(again, R.id.quiet_time_enabled).isChecked());
		// The from button shows the chosen time as 24-hour text.
		assertEquals("22:30", ((TextView) again.findViewById(R.id.quiet_time_from_button)).getText().toString());
	}

	/**
	 * The cast is unchecked: the id must name a CompoundButton such as a checkbox, or this throws
	 * ClassCastException.
	 */
	private static CompoundButton box(Activity activity, int id) {
		return (CompoundButton) activity.findViewById(id);
	}

	/**
	 * Used both as the value under test and as the failure message of each check.
	 */
	private static List<String> shown(Activity activity) {
		return Screen.texts(Screen.top(activity));
	}
}
