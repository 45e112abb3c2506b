/*
 * Checks the details page of a restaurant and the ratings listed under it, including one sent by a
 * logged-in user. The details page is one list: row 0 holds the restaurant's details and the rows
 * after it hold ratings. Rating rows are compared without their date and the word by, through
 * without. Logging in goes through the Profile entry before the restaurant is opened, because
 * rating is disabled without a login.
 */
package com.global.hellofood.android.fragments.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.global.hellofood.android.R;
import com.global.hellofood.android.Screen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The restaurant's details and ratings (vendor/searchrating) and rating it (vendor/createrating). */
@RunWith(RobolectricTestRunner.class)
public class RestaurantDetailsFragmentTest {

	@Test
	public void detailsShowTheRestaurantAndItsRatings() throws Exception {
		Activity restaurant = Restaurant.openUk("EC1R 1UL", "Bella Napoli");
		Screen.click(restaurant, "Restaurant info");
		assertEquals("Restaurant info", Restaurant.title(restaurant));
		List<List<String>> rows = Restaurant.rows(restaurant, R.id.menuList);
		assertTrue(rows.get(0).toString(), rows.get(0).containsAll(Arrays.asList("Neapolitan pizza and pasta.", "£ 2.50", "£ 10", "35 min",
				"12 Exmouth Market, Clerkenwell")));
		// The date is dropped because it depends on the day the rating was written.
		assertEquals(Arrays.asList("5.0/5", "Best pizza in London.", "Olivia"), without(rows.get(1), 1));
		// no one is logged in: rating is not possible
		assertFalse(restaurant.findViewById(R.id.ratings_button).isEnabled());
	}

	@Test
	public void restaurantWithoutMenusLandsOnDetails() throws Exception {
		Activity restaurant = Restaurant.openUk("M20 6RD", "Didsbury Deli");
		// With no menus to list, the restaurant screen opens straight on its details.
		assertEquals("Restaurant info", Restaurant.title(restaurant));
		List<List<String>> rows = Restaurant.rows(restaurant, R.id.menuList);
		assertTrue(rows.get(0).toString(), rows.get(0).contains("Sandwiches and salads; no menu online yet."));
		assertTrue(rows.get(1).toString(), rows.get(1).contains("Lovely sandwiches."));
	}

	@Test
	public void ratingSentShowsInTheRatings() throws Exception {
		Activity home = Restaurant.searchUk("EC1R 1UL");
		Screen.drawer(home, "Profile");
		Activity login = Screen.next(home);
		((EditText) login.findViewById(R.id.username_field)).setText("james@example.com");
		((EditText) login.findViewById(R.id.password_field)).setText("secret123");
		Screen.click(login, "Log in");
		Screen.returnTo(home, login);
		Screen.drawer(home, "Restaurants");
		Activity restaurant = Restaurant.open(home, "Smoky Grill");
		Screen.click(restaurant, "Restaurant info");
		Screen.click(restaurant, "Rate");
		Activity rate = Screen.next(restaurant);
		// The nano time makes the comment unique, so the final check cannot match a rating sent in
		// an earlier run.
		String comment = "Quick rider " + System.nanoTime();
		((RatingBar) rate.findViewById(R.id.rating_bar)).setRating(4);
		((EditText) rate.findViewById(R.id.edit_text_review_comment)).setText(comment);
		ArrayList<View> done = new ArrayList<View>();
		// The done button is found by its content description because it shows no text.
		rate.getWindow().getDecorView().findViewsWithText(done, rate.getString(R.string.ok_button_description),
				View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		done.get(0).performClick();
		Screen.idle(1500);
		// Sending closes the rating screen; returnTo then resumes the restaurant screen.
		assertTrue(rate.isFinishing());
		Screen.returnTo(restaurant, rate);

		// the details are read again when they open again
		restaurant.onBackPressed();
		Screen.click(restaurant, "Restaurant info");
		List<List<String>> rows = Restaurant.rows(restaurant, R.id.menuList);
		// The new rating comes first in the list, with the rating bar's 4 shown as 4.0/5.
		assertEquals(Arrays.asList("4.0/5", comment, "James"), without(rows.get(1), 1));
	}

	/** The row without its date (the day it was written). */
	private static List<String> without(List<String> row, int index) {
		// Works on a copy, so the caller's row is left unchanged.
		List<String> rest = new ArrayList<String>(row);
		// With an int argument, remove works by position and throws if the row has fewer than two
		// texts. The next call removes by value, only the first occurrence, and does nothing if it
		// is absent. For example, a row of [5.0/5, date, text, by, name] becomes [5.0/5, text,
		// name].
		rest.remove(index);
		rest.remove("by");
		return rest;
	}
}
