/*
 * Chooses Indonesia and English and finishes the activity. It then clears the in-memory country id
 * and the static selectedCountry and reloads the saved country before launching again, as a new
 * process would. The relaunch must show Indonesia in the country field, must not ask for the
 * language again, and must show the area search fragment.
 */
package com.global.hellofood.android.fragments.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.global.hellofood.android.R;
import com.global.hellofood.android.Screen;
import com.global.hellofood.android.utils.PersistentData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import pt.rocket.framework.Config;

/** The chosen country and language are kept across a restart of the app. */
@RunWith(RobolectricTestRunner.class)
public class CountryLanguageTest {

	@Test
	public void countryAndLanguageAreKeptAcrossARestart() throws Exception {
		Activity first = Search.start("Indonesia", "English");
		first.finish();

		// a new process: nothing in memory, the application start reads what was saved
		Config.COUNTRY_ID = "";
		// Setting the static field by reflection removes the remembered country from memory.
		// Without this, the relaunch could read the old value and the test would not show that it
		// was saved.
		ReflectionHelpers.setStaticField(PersistentData.class, "selectedCountry", null);
		PersistentData.loadSelectedCountry();
		Activity activity = Screen.launch();

		assertEquals("Indonesia", Search.field(activity, R.id.countryContainer));
		// English not being on screen means the language prompt did not appear, so the saved
		// language was used.
		assertTrue(Screen.texts(Screen.top(activity)).toString(), Screen.find(Screen.top(activity), "English") == null);
		assertTrue(((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.searchComponentFrame)
				instanceof SearchByAreaFragment);
	}
}
