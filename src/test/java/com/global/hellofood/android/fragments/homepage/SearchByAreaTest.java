/*
 * Runs the Indonesian area search in English. A city is picked from a dialog, a district and an
 * area from picker activities, and then the restaurant list is read. The first test also checks
 * that the district picker filters by typed text, and that searching with only a district gives
 * the postcode error toast. The second checks that a district with a single area fills in that
 * area, and that an area without restaurants shows the not-found message.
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

/** Indonesia searches by city, district and area (SearchByAreaFragment, AdvancedSearchActivity). */
@RunWith(RobolectricTestRunner.class)
public class SearchByAreaTest {

	@Test
	public void cityDistrictAndAreaListTheAreasRestaurants() throws Exception {
		Activity activity = Search.start("Indonesia", "English");
		Screen.click(activity, "City");
		Screen.click(activity, "Jakarta");
		Screen.click(activity, "OK");

		// the district picker lists the main areas only, the area picker the district's own areas
		Screen.click(activity, "District");
		Activity districts = Screen.next(activity);
		// Only the picker's results list is read, so the search field and title do not join the
		// texts.
		assertEquals(Arrays.asList("Central Jakarta", "South Jakarta"), Screen.texts(districts.findViewById(R.id.resultsListView)));
		// Typing "south" narrows the list, and the click then picks the remaining match.
		Search.type(districts, R.id.searchField, "south");
		Screen.click(districts, "South Jakarta");
		Screen.returnTo(activity, districts);
		assertEquals("South Jakarta", Search.field(activity, R.id.areasContainer));

		Screen.click(activity, "Search");
		// A search with a district but no area is refused with STRING_ERROR_POSTCODE as a toast.
		assertEquals(activity.getString(R.string.STRING_ERROR_POSTCODE), ShadowToast.getTextOfLatestToast());

		Screen.click(activity, "Area");
		Activity areas = Screen.next(activity);
		assertEquals(Arrays.asList("Kebayoran Baru", "Kemang"), Screen.texts(areas.findViewById(R.id.resultsListView)));
		Screen.click(areas, "Kemang");
		Screen.returnTo(activity, areas);
		// Choosing the area is enough to show the list; no Search click comes before it is read.
		assertEquals(Arrays.asList("1 restaurants open now", "Pizza Corner", "1 restaurants closed now", "Midnight Noodles"),
				Search.restaurants(activity));
	}

	@Test
	public void areaWithoutRestaurantsIsTold() throws Exception {
		Activity activity = Search.start("Indonesia", "English");
		Screen.click(activity, "City");
		Screen.click(activity, "Bandung");
		Screen.click(activity, "OK");
		Screen.click(activity, "District");
		Activity districts = Screen.next(activity);
		Screen.click(districts, "East Bandung");
		Screen.returnTo(activity, districts);
		// its only area is chosen with it
		assertEquals("Arcamanik", Search.field(activity, R.id.subareasContainer));
		Screen.click(activity, "Search");
		// The not-found message is expected on the screen itself rather than in a toast.
		assertTrue(Screen.texts(Screen.top(activity)).contains(activity.getString(R.string.STRING_ERROR_POSTCODE_NOT_FOUND)));
	}
}
