/*
 * Opens a pizza category through a postcode search and checks that product rows carry their
 * prices. It then uses the title drop-down to switch category without leaving the screen, and
 * opens a product from the new category on its own screen with its variation and price.
 */
package com.global.hellofood.android.fragments.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.global.hellofood.android.R;
import com.global.hellofood.android.Screen;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A category's products (menu/getproducts); the title drop-down changes the category; a product opens. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantProductListFragmentTest {

	@Test
	public void categoryListsItsProductsAndTheTitleChangesCategory() throws Exception {
		Activity restaurant = Restaurant.openUk("EC1R 1UL", "Bella Napoli");
		Screen.click(restaurant, "Pizza and Pasta");
		Screen.click(restaurant, "Pizzas");
		assertEquals("Pizzas", Restaurant.title(restaurant));
		// Each row reads the product name followed by its price.
		assertEquals(Arrays.asList("Margherita Pizza", "£ 6.50"), Restaurant.rows(restaurant, R.id.menuList).get(0));
		// a discounted variation: the full price struck through beside the discount price
		assertEquals(Arrays.asList("Pepperoni Pizza", "£ 7.50", "£ 6"), Restaurant.rows(restaurant, R.id.menuList).get(1));

		// The category changes through the title drop-down rather than by going back to the menu.
		Restaurant.titleMenu(restaurant, "Pasta");
		assertEquals("Pasta", Restaurant.title(restaurant));
		assertEquals(Arrays.asList("Pasta Bolognese", "Pasta Arrabbiata"), Restaurant.titles(restaurant));

		Screen.click(restaurant, "Pasta Arrabbiata");
		Activity product = Screen.next(restaurant);
		// The product screen lists its single variation with its price.
		assertTrue(Screen.texts(Screen.top(product)).containsAll(Arrays.asList("Pasta Arrabbiata", "Regular", "£ 6.50")));
	}
}
