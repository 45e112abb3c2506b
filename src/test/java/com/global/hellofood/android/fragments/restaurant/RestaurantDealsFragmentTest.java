package com.global.hellofood.android.fragments.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.global.hellofood.android.Screen;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Deals (vendor/getdiscounts): a product deal opens the product, a category deal switches to the category. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantDealsFragmentTest {

	@Test
	public void productDealOpensTheProductAlsoFromAnotherMenu() throws Exception {
		Activity restaurant = Restaurant.openUk("EC1R 1UL", "Bella Napoli");
		// the pizza deal is on the other menu of the restaurant
		Screen.click(restaurant, "Desserts");
		Screen.click(restaurant, "Deals");
		assertEquals("Deals", Restaurant.title(restaurant));
		assertTrue(Screen.texts(Screen.top(restaurant)).containsAll(Arrays.asList("£ 1.50 off", "Get £ 1.50 off when you order Pepperoni Pizza.")));

		Screen.click(restaurant, "£ 1.50 off");
		Activity product = Screen.next(restaurant);
		assertTrue(Screen.texts(Screen.top(product)).containsAll(Arrays.asList("Pepperoni Pizza", "Medium", "Large")));

		// a deal on one variation opens the product with that variation alone
		Screen.returnTo(restaurant, product);
		Screen.click(restaurant, "£ 1 off");
		List<String> shown = Screen.texts(Screen.top(Screen.next(restaurant)));
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Margherita Pizza", "Large")));
		assertFalse(shown.toString(), shown.contains("Medium"));
	}

	@Test
	public void categoryDealSwitchesToTheCategory() throws Exception {
		// one menu only: its categories show at once
		Activity restaurant = Restaurant.openKenya("Nyama Choma Place");
		assertEquals(Arrays.asList("Deals", "Burgers", "Grill", "Drinks"), Restaurant.titles(restaurant));
		Screen.click(restaurant, "Deals");
		Screen.click(restaurant, "15% off");
		assertEquals("Grill", Restaurant.title(restaurant));
		assertEquals(Arrays.asList("Grilled Chicken", "Beef Skewers"), Restaurant.titles(restaurant));
	}
}
