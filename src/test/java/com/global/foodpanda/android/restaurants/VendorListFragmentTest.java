/*
 * Exercises the restaurant list of WorldB's home. Every test starts from restaurants(), which sets
 * a GPS fix in Menteng, runs the onboarding's located start and opens the list from the drawer.
 * vendors reads rows from the list's current children and turns them into names with a closed
 * marker. The tall 1400dp screen therefore lets every row be a child at once, while the reviews
 * test uses a shorter screen. first and row find views by type or by vendor name. stand can be
 * called again mid-test to move the device.
 */
package com.global.foodpanda.android.restaurants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.global.foodpanda.android.WorldB;
import com.global.foodpanda.android.activities.RestaurantActivity;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.hellofood.android.R;
import com.global.hellofood.android.Screen;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** World B's restaurant list of an area (drawer item "Restaurants"), its filter, search, reviews and banner. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class VendorListFragmentTest {

	/** The device's GPS fix, as a user standing there has it. */
	private static void stand(double latitude, double longitude) {
		// The permissions, the enabled provider and the last known fix are all set on
		// Robolectric's shadows. Calling stand again replaces the fix, which the Bandung step
		// relies on.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// The fix is stamped with the current time, as a fresh reading would be.
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** A first start in Indonesia, located in Menteng (Central Jakarta) by the onboarding's "Get started", then the drawer's restaurants. */
	private static Activity restaurants() throws Exception {
		// The fix must exist before onboarding, because Get started locates the device instead of
		// asking for an address.
		stand(-6.196, 106.83);
		Activity onboarding = WorldB.onboarding();
		Screen.click(onboarding, "Indonesia");
		Screen.click(onboarding, "English");
		Screen.click(onboarding, "Get started");
		Activity home = Screen.next(onboarding);
		WorldB.drawer(home, "Restaurants");
		return home;
	}

	/** The vendor rows shown, in order, a closed one marked so. */
	private static List<String> vendors(Activity activity) {
		List<String> out = new ArrayList<String>();
		// Only the list's current children are read, so a row that is not laid out would be
		// missed. A child without a shown title is skipped, and a shown closed banner appends "
		// (closed)".
		ViewGroup list = (ViewGroup) activity.findViewById(android.R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.vendorTitleTextView);
			if (name != null && name.isShown()) {
				out.add(name.getText() + (list.getChildAt(i).findViewById(R.id.closedBanner).isShown() ? " (closed)" : ""));
			}
		}
		return out;
	}

	/**
	 * Depth-first search in child order: the view itself wins if it matches, then each subtree in
	 * turn. Returns null when nothing matches.
	 */
	private static <T extends View> T first(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = first(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View row(Activity activity, String vendor) {
		// The vendor's name view is found inside the list, and its parent is taken as the row. If
		// the name is not in the list, find returns null and getParent throws.
		return (View) Screen.find(activity.findViewById(android.R.id.list), vendor).getParent();
	}

	@Test
	public void eachAreaListsItsVendorsOpenThenClosedAndAVendorOpensItsRestaurant() throws Exception {
		Activity home = restaurants();
		// Open vendors come first and the closed one last, while the header counts all three.
		assertEquals(List.of("Warung Sate", "Pizza Corner", "Midnight Noodles (closed)"), vendors(home));
		assertTrue(Screen.texts(Screen.top(home)).contains("3 restaurants near you"));

		// another area: located again on the address page, in Dago (Bandung)
		stand(-6.885, 107.613);
		WorldB.drawer(home, "Address");
		// Every ImageButton among the address view's touchables is clicked. The wait afterwards
		// lets the work they start finish before the nearby search runs.
		for (View view : home.findViewById(R.id.address_search_address_view).getTouchables()) {
			if (view instanceof ImageButton) {
				view.performClick();
			}
		}
		Screen.idle(1500);
		Screen.click(home, "Find restaurants nearby");
		assertEquals(List.of("Bandung Bites"), vendors(home));

		// A vendor row starts RestaurantActivity with the Vendor parcel under "v".
		Screen.click(home, "Bandung Bites");
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(RestaurantActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("Bandung Bites", ((Vendor) opened.getParcelableExtra("v")).getName());
	}

	@Test
	public void filterSortsAndFiltersTheListAndClearingBringsItBack() throws Exception {
		Activity home = restaurants();
		// Each inner array is one run of the filter screen. Clear all before the taps keeps the
		// runs independent, so the last run combines only Rp and Halal.
		String[][] choices = { { "Rating" }, { "Pizza" }, { "Open" }, { "RpRp" }, { "Rp", "Halal" } };
		List<List<String>> shown = new ArrayList<List<String>>();
		for (String[] choice : choices) {
			Screen.click(home, "Filter");
			Activity filter = Screen.next(home);
			Screen.click(filter, "Clear all");
			for (String option : choice) {
				Screen.click(filter, option);
			}
			Screen.returnTo(home, filter);
			shown.add(vendors(home));
		}
		// Traced per run: Rating puts Pizza Corner first; Pizza keeps only it; Open drops the
		// closed Midnight Noodles; RpRp matches no vendor; Rp with Halal keeps all three in the
		// default order.
		assertEquals(List.of(List.of("Pizza Corner", "Warung Sate", "Midnight Noodles (closed)"), List.of("Pizza Corner"),
				List.of("Warung Sate", "Pizza Corner"), List.of(), List.of("Warung Sate", "Pizza Corner", "Midnight Noodles (closed)")), shown);
		// The filter row sums up the last run's choices.
		assertTrue(Screen.texts(Screen.top(home)).contains("Halal, Budget Rp"));

		// the filter row's clear button
		home.findViewById(R.id.deleteFiltersButton).performClick();
		Screen.idle(1500);
		assertEquals(List.of("Warung Sate", "Pizza Corner", "Midnight Noodles (closed)"), vendors(home));
		// and the list stays cleared when it is shown again
		WorldB.drawer(home, "Deals");
		// Leaving for Deals and coming back shows the list again. The summary must not reappear,
		// and the order must be the default one.
		assertFalse(WorldB.drawer(home, "Restaurants").contains("Halal, Budget Rp"));
		assertEquals(List.of("Warung Sate", "Pizza Corner", "Midnight Noodles (closed)"), vendors(home));
	}

	@Test
	public void searchFindsAVendorByNameOrCuisine() throws Exception {
		Activity home = restaurants();
		home.findViewById(R.id.action_search).performClick();
		Activity search = Screen.next(home);
		// The search screen's first EditText and first RecyclerView are found by type, not by id.
		EditText query = first(search.getWindow().getDecorView(), EditText.class);
		RecyclerView results = first(search.getWindow().getDecorView(), RecyclerView.class);
		List<List<String>> found = new ArrayList<List<String>>();
		// Each query replaces the previous text. "n" shows all three vendors because every name
		// contains an n, "indonesian" matches by cuisine, and "sushi" matches nothing. Each result
		// is a name followed by its cuisines.
		for (String text : new String[] { "pizza", "indonesian", "noodle", "n", "sushi" }) {
			query.setText(text);
			Screen.idle(1000);
			found.add(Screen.texts(results));
		}
		assertEquals(List.of(List.of("Pizza Corner", "Pizza, Italian"), List.of("Warung Sate", "Grill, Indonesian"),
				List.of("Midnight Noodles", "Noodles"), List.of("Warung Sate", "Grill, Indonesian", "Pizza Corner", "Pizza, Italian", "Midnight Noodles", "Noodles"), List.of()), found);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void reviewsOpenAndPageOn() throws Exception {
		Activity home = restaurants();
		row(home, "Warung Sate").findViewById(R.id.ratingAndReviewsContainer).performClick();
		Screen.idle(1500);
		View dialog = Screen.top(home);
		RecyclerView reviews = (RecyclerView) dialog.findViewById(android.R.id.list);
		// The first page holds 10 of the 12 reviews. Scrolling to the end loads the other two, and
		// a second scroll brings the last review into view.
		assertEquals(10, reviews.getAdapter().getItemCount());
		assertTrue(Screen.texts(dialog).containsAll(List.of("12 reviews", "Crispy skewers.")));
		reviews.scrollBy(0, 5000);
		Screen.idle(1500);
		assertEquals(12, reviews.getAdapter().getItemCount());
		reviews.scrollBy(0, 5000);
		assertTrue(Screen.texts(dialog).contains("Very tasty sate."));
	}

	@Test
	public void bannerOpensThePageItsLinkNames() throws Exception {
		Activity home = restaurants();
		// The banner opens a page of its own. After returning, home shows the Deals page, which
		// the test reads from the support action bar title.
		Screen.click(home, "Deals in Central Jakarta");
		Activity link = Screen.next(home);
		Screen.returnTo(home, link);
		assertEquals("Deals", ((android.support.v7.app.AppCompatActivity) home).getSupportActionBar().getTitle().toString());
	}
}
