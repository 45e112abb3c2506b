/*
 * Checks the ways an address is chosen: area pickers, postcode and street search, and a GPS fix.
 * Each test starts from WorldB.home in one country, works the picker on the top window, and checks
 * the shown texts through shows. type fills the picker's search field and waits for the search
 * that typing triggers. The chosen area is read back from AppConfig.getCountryData() where a value
 * must be checked.
 */
package com.global.foodpanda.android.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.global.foodpanda.android.WorldB;
import com.global.hellofood.android.R;
import com.global.hellofood.android.Screen;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.AppConfig;

/** The address page (drawer item 0): the pickers, the searches and the location, each ending on the restaurant list. */
@RunWith(RobolectricTestRunner.class)
public class AddressFragmentTest {

	/**
	 * Picks an area through three levels and checks it is stored as the current area; a second
	 * area with no vendors shows the suggestion form instead of a list.
	 */
	@Test
	public void cityDistrictAndAreaThenRestaurants() throws Exception {
		Activity home = WorldB.home("Indonesia", "English", "Enter address manually");
		// the address page comes next; closing the picker keeps the area and shows its restaurants
		WorldB.area(home, "Jakarta", "Central Jakarta", "Menteng");
		assertEquals("Menteng", AppConfig.getCountryData().getArea().getName());
		shows(home, "3 restaurants near you", "Warung Sate", "Pizza Corner");
		// an area no vendor delivers to says so, above the suggestion form's named fields
		WorldB.drawer(home, "Address");
		WorldB.area(home, "Bandung", "East Bandung", "Arcamanik");
		shows(home, "No restaurant delivers here yet. Tell us which one you would like.");
		List<String> hints = new ArrayList<String>();
		// Hints are read in the form's order, so the list comparison also checks which field is
		// which.
		for (int id : new int[] {R.id.restaurantName, R.id.restaurantStreet, R.id.restaurantPhone, R.id.suggest_comment}) {
			hints.add(String.valueOf(((EditText) home.findViewById(id)).getHint()));
		}
		assertEquals(List.of("Name of the restaurant", "Street", "Phone number", "Comment"), hints);
	}

	/**
	 * A partial postcode matches nothing and shows the empty message; a full one offers the
	 * district the server matched it to.
	 */
	@Test
	public void postcodeSearchWithAndWithoutResult() throws Exception {
		Activity home = WorldB.home("United Kingdom", null, "Enter address manually");
		Screen.click(home, "City");
		Screen.click(home, "Manchester");
		type(home, "ZZ9");
		shows(home, "There are no restaurants in Manchester yet. Choose another location.");
		// a full postcode lists the district the server matched it to
		type(home, "M20 2RN");
		Screen.click(home, "Didsbury (M20)");
		shows(home, "2 restaurants near you", "Mancunian Burgers", "Didsbury Deli");
	}

	/**
	 * A typed street offers full addresses; choosing one stores its postcode (110231) on the area.
	 */
	@Test
	public void typedStreetAddressWithItsDetails() throws Exception {
		Activity home = WorldB.home("Colombia", null, "Enter address manually");
		Screen.click(home, "City");
		Screen.click(home, "Bogota");
		type(home, "Calle");
		shows(home, "Calle 10 5-51, La Candelaria", "Calle 60 9-20, Chapinero");
		Screen.click(home, "Calle 60 9-20, Chapinero");
		assertEquals("110231", AppConfig.getCountryData().getArea().getPostcode());
		shows(home, "3 restaurants near you", "Pizzeria Roma", "Burger House");
	}

	/**
	 * The second search is made with Pocitos still chosen; the street is only found once the app
	 * repeats the search for the whole city.
	 */
	@Test
	public void streetOutsideTheChosenAreaIsSearchedInTheWholeCity() throws Exception {
		Activity home = WorldB.home("Uruguay", null, "Enter address manually");
		Screen.click(home, "City");
		Screen.click(home, "Montevideo");
		type(home, "Brasil");
		Screen.click(home, "Avenida Brasil 2580, Pocitos");
		shows(home, "Chivito House", "Pizzeria Pocitos");
		// with Pocitos chosen, a street of Punta Carretas: the server finds none in Pocitos, the app asks again without it
		WorldB.drawer(home, "Dirección");
		// Tapping the current address reopens the picker with the city on it.
		Screen.click(home, "Avenida Brasil 2580");
		Screen.click(home, "Montevideo");
		type(home, "Ellauri");
		Screen.click(home, "Calle José Ellauri 350, Punta Carretas");
		shows(home, "Parrilla Nocturna");
	}

	@Test
	public void gpsFixResolvedToItsArea() throws Exception {
		Activity home = WorldB.home("Kenya", null, "Enter address manually");
		ViewGroup address = (ViewGroup) home.findViewById(R.id.address_search_address_view);
		// Every ImageButton in the address view is clicked, which includes the location button.
		for (int i = 0; i < address.getChildCount(); i++) {
			if (address.getChildAt(i) instanceof ImageButton) {
				address.getChildAt(i).performClick();
			}
		}
		// the app asks for the location permission; the user grants it, and the device gets a fix
		ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
		LocationManager locations = (LocationManager) home.getSystemService(Activity.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-1.291);
		fix.setLongitude(36.786);
		shadowOf(home.getApplication()).grantPermissions(asked.requestedPermissions);
		// An all-zero results array means PERMISSION_GRANTED for every permission asked.
		home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
		// The idle lets the app register for updates before the fix is delivered.
		Screen.idle(500);
		shadowOf(locations).simulateLocation(fix);
		Screen.idle(3000);
		// The server resolves the fix at -1.291, 36.786 to Nairobi and Kilimani.
		shows(home, "Nairobi", "Kilimani");
		Screen.click(home, "Find restaurants nearby");
		shows(home, "Nyama Choma Place", "Pizza Palace");
	}

	private static void shows(Activity home, String... texts) {
		// Only presence is checked, not order or count.
		List<String> shown = Screen.texts(Screen.top(home));
		assertTrue(shown.toString(), shown.containsAll(List.of(texts)));
	}

	/** Types into the picker's search field, then waits for the search that follows typing. */
	private static void type(Activity home, String text) {
		// The last EditText in focus order becomes the search field, so the picker must show one.
		EditText field = null;
		for (View view : Screen.top(home).getFocusables(View.FOCUS_DOWN)) {
			if (view instanceof EditText) {
				field = (EditText) view;
			}
		}
		field.setText(text);
		// The 3000 ms idle covers the delay between typing and the search that follows.
		Screen.idle(3000);
	}
}
