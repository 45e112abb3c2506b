/*
 * Runs the Kenyan search by city dialog and location picker. The first test narrows the picker by
 * typing, picks Westlands and expects the open restaurants before the closed one. The second
 * expects the postcode toast when searching with nothing chosen, and the not-found message in the
 * picker for an area without restaurants.
 */
package com.global.hellofood.android.fragments.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.global.hellofood.android.R;
import com.global.hellofood.android.Screen;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Kenya searches by city and area (SearchByLocation). */
@RunWith(RobolectricTestRunner.class)
public class SearchByLocationTest {

	@Test
	public void cityAndAreaListOpenBeforeClosed() throws Exception {
		Activity activity = Search.start("Kenya", null);
		Screen.click(activity, "City");
		Screen.click(activity, "Nairobi");
		Screen.click(activity, "OK");
		Screen.click(activity, "Location");
		Activity picker = Screen.next(activity);
		// The typed text narrows the picker's list before the click.
		Search.type(picker, R.id.searchField, "west");
		Screen.click(picker, "Westlands");
		Screen.returnTo(activity, picker);
		assertEquals(Arrays.asList("2 restaurants open now", "Nyama Choma Place", "Pizza Palace", "1 restaurants closed now", "Sunset Grill"),
				Search.restaurants(activity));
	}

	@Test
	public void missingOrUnservedAreaIsTold() throws Exception {
		Activity activity = Search.start("Kenya", null);
		Screen.click(activity, "Search");
		assertEquals(activity.getString(R.string.STRING_ERROR_POSTCODE), ShadowToast.getTextOfLatestToast());

		Screen.click(activity, "City");
		Screen.click(activity, "Mombasa");
		Screen.click(activity, "OK");
		Screen.click(activity, "Location");
		Activity picker = Screen.next(activity);
		Screen.click(picker, "Kizingo");
		// The message is read from the picker's own screen, after the unserved area is clicked.
		assertTrue(Screen.texts(Screen.top(picker)).contains(picker.getString(R.string.STRING_ERROR_POSTCODE_NOT_FOUND)));
	}
}
