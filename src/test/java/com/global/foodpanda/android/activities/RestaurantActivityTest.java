/*
 * Opens vendors in Indonesia the way a user does, by picking city, district and area on the
 * address page and then tapping the vendor. It then checks the restaurant screen: menus and
 * categories, toolbar search, the info page with its map and reviews, product choices and pricing,
 * the closed-vendor dialog, and a cart kept after leaving. The open and search helpers go through
 * the visible views, while the cart checks read ShoppingCart's shared instance directly. Every
 * test runs on a 360 by 1400 dp screen.
 */
package com.global.foodpanda.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import com.global.foodpanda.android.WorldB;
import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.hellofood.android.R;
import com.global.hellofood.android.Screen;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.ActivityIntents;

/**
 * A restaurant of world B, from the world-B start (Indonesia, English): the area picked on the
 * address page, the vendor tapped in its restaurant list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class RestaurantActivityTest {

	@Test
	public void vendorsShowTheirMenusCategoriesAndProductsAndSearchNarrowsThem() throws Exception {
		Activity home = WorldB.home("Indonesia", "English", "Enter address manually");
		Activity bites = open(home, "Bandung", "Bandung City", "Dago", "Bandung Bites");
		// its event message, once, with "skip"
		assertEquals(List.of("Heavy rain in Bandung: deliveries may take a little longer.", "Skip"), Screen.texts(Screen.top(bites)));
		Screen.click(bites, "Skip");
		assertTrue(Screen.texts(Screen.top(bites)).containsAll(List.of("Burgers and Grill", "Desserts")));
		Screen.click(bites, "Burgers and Grill");
		assertTrue(Screen.texts(Screen.top(bites)).containsAll(List.of("Burgers", "Grill", "Drinks")));
		Screen.click(bites, "Burgers");
		assertTrue(Screen.texts(Screen.top(bites)).containsAll(List.of("Classic Burger", "Chicken Burger", "Veggie Burger")));
		// Only products whose names contain the text are listed, regardless of case, so "chick"
		// matches Chicken Burger alone.
		assertEquals(List.of("Chicken Burger"), search(bites, "chick"));
		// Going back twice climbs up through the screens opened above, and the event message must
		// not come back on the way.
		bites.onBackPressed();
		bites.onBackPressed();
		Screen.idle(1000);
		assertFalse(Screen.texts(Screen.top(bites)).contains("Skip"));
		// Two more backs leave the vendor and finish its activity.
		bites.onBackPressed();
		bites.onBackPressed();
		Screen.idle(1000);
		assertTrue(bites.isFinishing());
		Screen.returnTo(home, bites);

		// one menu: its categories straight away
		Activity corner = open(home, "Jakarta", "Central Jakarta", "Menteng", "Pizza Corner");
		// its categories, under its deal
		assertTrue(Screen.texts(Screen.top(corner)).containsAll(List.of("Half price water", "Pizzas", "Pasta")));
		// Burgers belongs to Bandung Bites, so its absence shows that this vendor's own categories
		// are shown.
		assertFalse(Screen.texts(Screen.top(corner)).contains("Burgers"));
		Screen.click(corner, "Pizzas");
		assertTrue(Screen.texts(Screen.top(corner)).containsAll(List.of("Margherita Pizza", "Pepperoni Pizza", "Half and Half Pizza")));
		// Only products are listed, so "Half price water" (the deal) is left out even though it
		// contains "half".
		assertEquals(List.of("Half and Half Pizza", "Premium Half and Half Pizza"), search(corner, "half"));
	}

	@Test
	public void detailsShowDescriptionPaymentHoursMapAndReviews() throws Exception {
		Activity home = WorldB.home("Indonesia", "English", "Enter address manually");
		Activity sate = open(home, "Jakarta", "Central Jakarta", "Menteng", "Warung Sate");
		// The info action is found inside the custom menu view, not in the activity's options
		// menu.
		sate.findViewById(R.id.customMenuView).findViewById(R.id.action_info).performClick();
		Screen.idle(1500);
		assertTrue(Screen.texts(Screen.top(sate)).containsAll(List.of("Grilled skewers and chicken.", "Cash on delivery", "Monday",
				"00:00 - 23:59", "Sunday", "Jakarta, Jalan Sabang 12, Menteng", "Lina", "Crispy skewers.")));
		// The info page replaces the restaurant's content frame, and its map is a child fragment
		// inside it.
		Fragment info = ((FragmentActivity) sate).getSupportFragmentManager().findFragmentById(R.id.restaurantContentFrame);
		// The list is final so the anonymous callback can fill it. The callback runs only while
		// the looper idles, so the list is read after Screen.idle; an empty list would fail with
		// an index error.
		final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
		((SupportMapFragment) info.getChildFragmentManager().findFragmentById(R.id.containerMapFragment)).getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap map) {
				markers.addAll(map.getMarkers());
			}
		});
		Screen.idle(500);
		assertEquals("Warung Sate", markers.get(0).getTitle());
		// Coordinates are doubles, so they are compared within 1e-9.
		assertEquals(-6.186, markers.get(0).getPosition().latitude, 1e-9);
		assertEquals(106.826, markers.get(0).getPosition().longitude, 1e-9);
	}

	@Test
	public void productWithVariationAndToppingsReachesTheCart() throws Exception {
		Activity home = WorldB.home("Indonesia", "English", "Enter address manually");
		Activity corner = open(home, "Jakarta", "Central Jakarta", "Menteng", "Pizza Corner");
		Screen.click(corner, "Pizzas");
		Screen.click(corner, "Margherita Pizza");
		Activity details = Screen.next(corner);
		Screen.click(details, "Large");
		// the crust (one at least) is missing: refused, and its picker opens
		Screen.click(details, "Add to basket");
		assertEquals("Please select the required choices", ShadowToast.getTextOfLatestToast());
		ViewPager pages = (ViewPager) Screen.top(details).findViewById(R.id.viewPager);
		assertEquals(0, pages.getCurrentItem());
		Screen.click(details, "Go to Select");
		Screen.click(details, "Mushrooms");
		Screen.click(details, "Olives");
		Screen.click(details, "Apply");
		// After the toppings are applied the pager is back on its first page, and "Go to Select"
		// is still offered because the crust is still missing.
		assertEquals(0, pages.getCurrentItem());
		assertTrue(Screen.texts(Screen.top(details)).contains("Go to Select"));
		Screen.click(details, "Thick crust");
		Screen.click(details, "Apply");
		// One plus click raises the quantity from 1 to 2.
		details.findViewById(R.id.plusButton).performClick();
		// (8.5 + crust 0.5 + mushrooms 0.8 + olives 0.6) x 15000 (Indonesia's price factor) x 2
		assertTrue(Screen.texts(Screen.top(details)).containsAll(List.of("Thick crust", "Mushrooms, Olives", "2", "Rp 312.000")));
		Screen.click(details, "Add to basket");
		Screen.returnTo(corner, details);
		assertEquals("2", ((android.widget.TextView) corner.findViewById(R.id.numberOfAddedItems)).getText().toString());
		// The shared cart's subtotal matches the price shown, compared with a delta because it is
		// a double.
		assertEquals(312000, ShoppingCart.getInstance().getSubtotal(), 0.001);
	}

	@Test
	public void closedVendorShowsClosedDialog() throws Exception {
		Activity home = WorldB.home("Indonesia", "English", "Enter address manually");
		Activity noodles = open(home, "Jakarta", "Central Jakarta", "Menteng", "Midnight Noodles");
		// its info page (not its menus), with its hours: the stand-in's clock is set to 12:00
		assertTrue(Screen.texts(Screen.top(noodles)).containsAll(List.of("Info", "Monday", "21:00 - 23:59")));
		assertFalse(Screen.texts(Screen.top(noodles)).contains("Grill"));
		// The closed dialog is a separate activity started on top of the vendor's info page.
		Activity closed = Screen.next(noodles);
		assertEquals(FPClosedDialogActivity.class, closed.getClass());
		assertEquals(List.of("Closed", "Midnight Noodles", "OK"), Screen.texts(Screen.top(closed)));
	}

	@Test
	public void cartLeftInRestaurantComesBackInBasket() throws Exception {
		Activity home = WorldB.home("Indonesia", "English", "Enter address manually");
		Activity sate = open(home, "Jakarta", "Central Jakarta", "Menteng", "Warung Sate");
		Screen.click(sate, "Grill");
		Screen.click(sate, "Beef Skewers");
		Activity details = Screen.next(sate);
		Screen.click(details, "Add to basket");
		Screen.returnTo(sate, details);
		// leaving with a cart: confirmed, the cart is saved and the restaurant closes
		sate.onBackPressed();
		sate.onBackPressed();
		Screen.idle(500);
		Screen.click(sate, "OK");
		Screen.idle(500);
		assertTrue(sate.isFinishing());
		// After leaving, the shared cart instance is gone; only the saved cart is left, and it is
		// restored below.
		assertEquals(null, ShoppingCart.getInstance());
		// the basket opened again, as from the basket ("b"): the saved cart, its vendor loaded again
		home.startActivity(ActivityIntents.restaurantIntent(home).putExtra("s", "b"));
		Activity basket = Screen.next(home);
		// The basket is shown when NewBasketFragment can be found by its tag.
		assertTrue(((FragmentActivity) basket).getSupportFragmentManager().findFragmentByTag("NewBasketFragment") != null);
		assertEquals("Warung Sate", ShoppingCart.getInstance().getVendor().name);
		assertEquals("Beef Skewers", ShoppingCart.getInstance().getProducts().get(0).getProduct().getTitle());
		assertEquals(1, ShoppingCart.getInstance().getProducts().get(0).getQuantity());
	}

	/** Opens the toolbar's search, types the text and returns the matches listed. */
	private static List<String> search(Activity restaurant, String text) {
		// The search action sits in the custom menu view; its SearchView is then reached through
		// the toolbar's menu item.
		restaurant.findViewById(R.id.customMenuView).findViewById(R.id.action_search).performClick();
		Screen.idle(300);
		Toolbar toolbar = (Toolbar) ((FoodPandaActivity) restaurant).getToolbarContainer();
		((SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search))).setQuery(text, false);
		Screen.idle(1000);
		return Screen.texts(restaurant.findViewById(R.id.searchList));
	}

	/** Opens the vendor with the intent the vendor list builds, the vendor and area parsed from the stand-in's own answers. */
	/** Picks the area on the address page, as a user does, and taps the vendor in its restaurant list. */
	private static Activity open(Activity home, String city, String district, String area, String vendorName) throws Exception {
		// Opens the address page from the drawer, where WorldB.area picks city, district and area
		// and home then lists that area's restaurants.
		WorldB.drawer(home, "Address");
		WorldB.area(home, city, district, area);
		Screen.click(home, vendorName);
		// Returns the activity that the tap started.
		return Screen.next(home);
	}
}
