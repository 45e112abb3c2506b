/*
 * Opens restaurants from a United Kingdom postcode search and checks two things. The first is the
 * list of menus and the categories inside the chosen one. The second is the confirmation asked
 * before leaving a restaurant whose cart holds something. The cart is read both through the
 * action-bar counter and through the ShoppingCartManager singleton.
 */
package com.global.hellofood.android.fragments.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.global.hellofood.android.R;
import com.global.hellofood.android.Screen;
import com.global.hellofood.android.utils.ShoppingCartManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The restaurant screen reached from the restaurant list: menus, a menu's categories, leaving it. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantActivityTest {

	@Test
	public void restaurantShowsItsMenusThenTheCategoriesOfOne() throws Exception {
		Activity restaurant = Restaurant.openUk("EC1R 1UL", "Bella Napoli");
		// The header shows the name and cuisines above the menu list.
		assertTrue(Screen.texts(Screen.top(restaurant)).containsAll(Arrays.asList("Bella Napoli", "Pizza, Italian")));
		assertEquals(Arrays.asList("Pizza and Pasta", "Desserts"), Restaurant.titles(restaurant));

		Screen.click(restaurant, "Pizza and Pasta");
		// Choosing a menu puts its name into the action-bar title.
		assertEquals("Pizza and Pasta", Restaurant.title(restaurant));
		// the restaurant has a discount, so its deals come first
		assertEquals(Arrays.asList("Deals", "Pizzas", "Pasta", "Drinks"), Restaurant.titles(restaurant));
	}

	@Test
	public void leavingWithAFullCartAsksFirst() throws Exception {
		// one menu only: its categories show at once
		Activity restaurant = Restaurant.openUk("EC1R 1UL", "Smoky Grill");
		Screen.click(restaurant, "Drinks");
		Screen.click(restaurant, "Lemonade");
		Activity product = Screen.next(restaurant);
		Screen.click(product, "Glass");
		Screen.click(product, "Add");
		// Back on the restaurant screen, the counter shows the one drink that was added.
		Screen.returnTo(restaurant, product);
		assertEquals("Cart (1)", Restaurant.cart(restaurant));

		// The home button asks first because the cart is not empty; the idle lets the dialog show.
		restaurant.findViewById(R.id.actionbar_home).performClick();
		Screen.idle(300);
		assertTrue(Screen.texts(Screen.top(restaurant)).contains(restaurant.getString(R.string.STRING_CART_NOT_EMPTY_MESSAGE)));
		Screen.click(restaurant, "Cancel");
		// Cancel keeps both the screen and the cart.
		assertFalse(restaurant.isFinishing());
		assertEquals("Cart (1)", Restaurant.cart(restaurant));

		restaurant.findViewById(R.id.actionbar_home).performClick();
		Screen.idle(300);
		// Confirming finishes the restaurant screen and empties the shared cart, as the
		// singleton's quantity of zero shows.
		Screen.click(restaurant, restaurant.getString(R.string.STRING_CHANGE_RESTAURANT));
		assertTrue(restaurant.isFinishing());
		assertEquals(0, ShoppingCartManager.getSingleton().getShoppingCart().getTotalQuantityOfProducts());
	}
}
