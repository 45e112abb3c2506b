/*
 * Tests the address search of polygon countries. A picker activity opened from the Address field
 * takes typed text, then lists predictions or resolves the text when Go is pressed. Returning to
 * the search screen shows the restaurants for the resolved point. The current-location tests set a
 * last known GPS fix on the location manager and tap the current-location entry. Every test starts
 * from Search.start, picks a city in the dialog, and reads rows with Search.restaurants or
 * messages with ShadowToast.
 */
package com.global.hellofood.android.fragments.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.global.hellofood.android.R;
import com.global.hellofood.android.Screen;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Address search in polygon countries (SearchByPolygonFragment, AdvancedPolygonSearch): Uruguay through
 * Google Places, Colombia through Sitimapa, and the current location through Google reverse geocoding.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchByPolygonTest {

	@Test
	public void placesPredictionListsTheRestaurantsOfItsPoint() throws Exception {
		Activity activity = Search.start("Uruguay", null);
		Activity picker = openAddressSearch(activity, "Montevideo");
		Search.type(picker, R.id.searchField, "brasil");
		// Clicking a prediction chooses its point, and the full label must match the row text
		// exactly.
		Screen.click(picker, "Avenida Brasil 2580, Pocitos, Montevideo, Uruguay");
		Screen.returnTo(activity, picker);
		assertEquals(Arrays.asList("2 restaurants open now", "Chivito House", "Pizzeria Pocitos", "1 restaurants closed now", "Parrilla Nocturna"),
				Search.restaurants(activity));
	}

	@Test
	public void actionKeySearchesTheFirstPrediction() throws Exception {
		Activity activity = Search.start("Uruguay", null);
		Activity picker = openAddressSearch(activity, "Montevideo");
		Search.type(picker, R.id.searchField, "ellauri");
		// Go without choosing a row searches with the first prediction. The expected list differs
		// from the Avenida Brasil one, so a different prediction fails the comparison.
		Search.go(picker, R.id.searchField);
		Screen.returnTo(activity, picker);
		assertEquals(Arrays.asList("1 restaurants open now", "Chivito House", "1 restaurants closed now", "Parrilla Nocturna"),
				Search.restaurants(activity));
	}

	@Test
	public void sitimapaAddressListsItsRestaurantsUnderTheTypedAddress() throws Exception {
		Activity activity = Search.start("Colombia", null);
		Activity picker = openAddressSearch(activity, "Bogota");
		Search.type(picker, R.id.searchField, "Calle 60 # 9-20");
		Search.go(picker, R.id.searchField);
		Screen.returnTo(activity, picker);
		assertEquals(Arrays.asList("2 restaurants open now", "Pizzeria Roma", "Burger House", "1 restaurants closed now", "Night Owl Grill"),
				Search.restaurants(activity));
		// The typed address must also appear on the result screen.
		assertTrue(Screen.texts(Screen.top(activity)).contains("Calle 60 # 9-20"));
	}

	@Test
	public void currentLocationSearchesAtTheAddressFoundForIt() throws Exception {
		Activity activity = Search.start("Colombia", null);
		// 170 m east of Carrera 7 # 116-50, just outside the Bogota polygon vendors' area
		deviceAt(activity, 4.6958, -74.029);
		// The app reads the position set just before, which deviceAt records as the GPS provider's
		// last known fix.
		Screen.click(activity, activity.getString(R.string.STRING_CURRENT_LOCATION));
		// Screen.idle gives the address lookup and the restaurant search time to finish.
		Screen.idle(1500);
		assertEquals(Arrays.asList("2 restaurants open now", "Pizzeria Roma", "Burger House", "1 restaurants closed now", "Night Owl Grill"),
				Search.restaurants(activity));
	}

	@Test
	public void locationWithoutAddressLeavesTheAddressToFillIn() throws Exception {
		Activity activity = Search.start("Colombia", null);
		// inside the Bogota polygon, more than 2 km from any known address
		deviceAt(activity, 4.63, -74.11);
		Screen.click(activity, activity.getString(R.string.STRING_CURRENT_LOCATION));
		Screen.idle(1500);
		// With no address found, the list is shorter than near the known address: one open
		// restaurant and one closed.
		assertEquals(Arrays.asList("1 restaurants open now", "Pizzeria Roma", "1 restaurants closed now", "Night Owl Grill"),
				Search.restaurants(activity));

		// After going back the address is still empty, so Search is refused with the postcode
		// toast.
		activity.onBackPressed();
		Screen.idle(1500);
		Screen.click(activity, "Search");
		assertEquals(activity.getString(R.string.STRING_ERROR_POSTCODE), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void missingOrUnknownAddressesAreTold() throws Exception {
		Activity activity = Search.start("Colombia", null);
		Screen.click(activity, "Search");
		assertEquals(activity.getString(R.string.STRING_ERROR_POSTCODE), ShadowToast.getTextOfLatestToast());

		Activity picker = openAddressSearch(activity, "Bogota");
		Search.type(picker, R.id.searchField, "Calle 99 # 1-1");
		Search.go(picker, R.id.searchField);
		// An address that does not resolve gives the address_not_found toast. The picker stays in
		// use, so the next address is typed into the same picker.
		assertEquals(picker.getString(R.string.address_not_found), ShadowToast.getTextOfLatestToast());

		Search.type(picker, R.id.searchField, "Calle 170 # 54-30");
		Search.go(picker, R.id.searchField);
		// An address that resolves but has no restaurants shows the not-found message on the
		// picker's screen.
		assertTrue(Screen.texts(Screen.top(picker)).contains(picker.getString(R.string.STRING_ERROR_POSTCODE_NOT_FOUND)));
	}

	/** The device's last known position, as its location service reports it. */
	private static void deviceAt(Activity activity, double latitude, double longitude) {
		// Enables the GPS provider and sets its last known fix. The fix's time is set to now
		// rather than left at zero.
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/**
	 * Opens the city dialog, picks and confirms the city, then taps Address and returns the picker
	 * activity this starts, as given by Screen.next.
	 */
	private static Activity openAddressSearch(Activity activity, String city) throws Exception {
		Screen.click(activity, "City");
		Screen.click(activity, city);
		Screen.click(activity, "OK");
		Screen.click(activity, "Address");
		return Screen.next(activity);
	}
}
