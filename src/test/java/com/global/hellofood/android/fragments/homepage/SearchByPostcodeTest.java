/*
 * Drives the United Kingdom search form end to end: each test starts the app on the form, gives it
 * a postcode, and compares the restaurant list it shows against a fixed list of strings. The
 * postcode comes either from the search field or from the current-location button. Only the
 * location test adds DeviceGeocoder to its @Config shadows, so only there is getFromLocation
 * answered from the static ADDRESSES list. That test must fill the list before it taps the button,
 * because the app reads it at that moment.
 */
package com.global.hellofood.android.fragments.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.global.hellofood.android.R;
import com.global.hellofood.android.Screen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** The United Kingdom searches by postcode (SearchByPostcodeFragment), typed or from the current location. */
@RunWith(RobolectricTestRunner.class)
public class SearchByPostcodeTest {

	/** The device's geocoder: answers the addresses it was given, nearest first. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * Static, so it lives as long as the JVM; the test that uses it clears it before filling
		 * it. Order matters because getFromLocation hands entries out in list order.
		 */
		static final List<Address> ADDRESSES = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// The coordinates are ignored, and the first maxResults entries are copied into a new
			// list, so changes the app makes to the result never reach ADDRESSES. With two
			// entries, a maxResults of 1 returns only the first, 5 returns both, and 0 returns an
			// empty list.
			return new ArrayList<Address>(ADDRESSES.subList(0, Math.min(maxResults, ADDRESSES.size())));
		}
	}

	@Test
	public void typedPostcodeListsTheAreasRestaurants() throws Exception {
		Activity activity = Search.start("United Kingdom", null);
		Search.type(activity, R.id.search_field, "W1D 3QF");
		Screen.click(activity, "Search");
		// Open and closed restaurants come in separate sections, each headed by a row giving its
		// count, so the header rows are part of the expected list.
		assertEquals(Arrays.asList("2 restaurants open now", "Bella Napoli", "Smoky Grill", "1 restaurants closed now", "The Late Kitchen"),
				Search.restaurants(activity));
	}

	@Test
	public void postcodeCheck() throws Exception {
		Activity activity = Search.start("United Kingdom", null);
		Screen.click(activity, "Search");
		// An empty field is refused with a toast before any lookup is made.
		assertEquals(activity.getString(R.string.STRING_ERROR_POSTCODE), ShadowToast.getTextOfLatestToast());

		Search.type(activity, R.id.search_field, "ZZ1 1ZZ");
		Screen.click(activity, "Search");
		// A postcode the lookup does not know gets a dialog instead of a toast, and that dialog
		// must be dismissed before the next search can be tapped.
		assertTrue(Screen.texts(Screen.top(activity)).contains(activity.getString(R.string.STRING_ERROR_POSTCODE_NOT_FOUND)));
		Screen.click(activity, "OK");

		// a full postcode in any case and spacing finds the area of its outward code
		Search.type(activity, R.id.search_field, "ec1r1ul");
		Screen.click(activity, "Search");
		assertEquals(Arrays.asList("2 restaurants open now", "Bella Napoli", "Smoky Grill"), Search.restaurants(activity));
	}

	@Test
	@Config(shadows = DeviceGeocoder.class)
	public void currentLocationSearchesTheFirstPostcodeFound() throws Exception {
		Activity activity = Search.start("United Kingdom", null);
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// The network provider is enabled and given a last known fix, so the current-location
		// button has a position to hand to the geocoder.
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(51.5390);
		here.setLongitude(-0.1426);
		here.setTime(System.currentTimeMillis());
		shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		DeviceGeocoder.ADDRESSES.clear();
		// The first address carries no postcode and only the second does, so the expected list
		// shows that the app passes over addresses without a postcode and searches the first one
		// found.
		DeviceGeocoder.ADDRESSES.add(new Address(Locale.UK));
		Address camden = new Address(Locale.UK);
		camden.setPostalCode("NW1 7AB");
		DeviceGeocoder.ADDRESSES.add(camden);

		Screen.click(activity, activity.getString(R.string.STRING_CURRENT_LOCATION));
		assertEquals(Arrays.asList("1 restaurants open now", "Smoky Grill"), Search.restaurants(activity));
	}
}
