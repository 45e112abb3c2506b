/*
 * Exercises the product screen, where a variation is picked, option groups are filled, a quantity
 * is set and the result goes into the cart. The helpers chain in one direction. pizzas opens a
 * restaurant's pizza category from a United Kingdom postcode search. product taps a product, takes
 * the activity that tap started and picks a variation on it, and pizza joins the two. Choices go
 * through Restaurant.choose and totals are read back after each step, so every assertion checks
 * the running price the app has worked out so far.
 */
package com.global.hellofood.android.fragments.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.global.hellofood.android.R;
import com.global.hellofood.android.Screen;
import com.global.hellofood.android.utils.ShoppingCartManager;

import java.util.Arrays;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pt.rocket.framework.objects.ShoppingCartProduct;

/** A product: its variations, choices and toppings within their minimum and maximum, the price, the quantity, adding to the cart. */
@RunWith(RobolectricTestRunner.class)
public class ProductVariationActivityTest {

	/** Bella Napoli's pizzas. */
	private static Activity pizzas() throws Exception {
		Activity restaurant = Restaurant.openUk("EC1R 1UL", "Bella Napoli");
		Screen.click(restaurant, "Pizza and Pasta");
		Screen.click(restaurant, "Pizzas");
		return restaurant;
	}

	private static Activity product(Activity restaurant, String name, String variation) throws Exception {
		Screen.click(restaurant, name);
		// The product opens as a new activity, so the variation is tapped on that activity and not
		// on the restaurant screen.
		Activity product = Screen.next(restaurant);
		Screen.click(product, variation);
		return product;
	}

	private static Activity pizza(String name, String variation) throws Exception {
		return product(pizzas(), name, variation);
	}

	@Test
	public void productWithChoicesAddsToTheCartWhatIsShown() throws Exception {
		// a Kenyan restaurant's menus are read first; the country changes in the same run
		Activity home = Restaurant.kenya();
		// returnTo brings the home activity back so its drawer can be used to change the country.
		Screen.returnTo(home, Restaurant.open(home, "Pizza Palace"));
		Screen.drawer(home, home.getString(R.string.STRING_ADDRESS));
		Screen.chooseCountry(home, "United Kingdom");
		Activity restaurant = Restaurant.open(Restaurant.searchUk(home, "EC1R 1UL"), "Bella Napoli");
		Screen.click(restaurant, "Pizza and Pasta");
		Screen.click(restaurant, "Pizzas");
		Activity product = product(restaurant, "Margherita Pizza", "Medium");
		Screen.click(product, "add");
		// the crust is a choice of at least one
		assertEquals(product.getString(R.string.you_forgot_to_choose_a_topping_choice_or_quantity), ShadowToast.getTextOfLatestToast());
		assertEquals("Cart (0)", Restaurant.cart(product));

		Restaurant.choose(product, R.id.leftHalfLayout, 0, "Thick crust");
		Restaurant.choose(product, R.id.leftHalfLayout, 1, "Olives");
		assertEquals("£ 7.60", Restaurant.total(product));
		product.findViewById(R.id.quantityTextView).performClick();
		Screen.idle(300);
		((NumberPicker) Screen.top(product).findViewById(R.id.numberPicker)).setValue(2);
		Screen.click(product, "Add");
		assertEquals("£ 15.20", Restaurant.total(product));

		Screen.click(product, "add");
		// The counter counts units, so one line with a quantity of two reads Cart (2).
		assertEquals("Cart (2)", Restaurant.cart(product));
		Screen.click(product, "Cart (2)");
		Activity cart = Screen.next(product);
		// The cart line names the product with its variation and carries the doubled price.
		assertTrue(Screen.texts(Screen.top(cart)).containsAll(Arrays.asList("Margherita Pizza (Medium)", "£ 15.20")));
	}

	@Test
	public void halvesCostTheAverageOrTheDearerHalf() throws Exception {
		// half type A: the average of both halves
		Activity restaurant = pizzas();
		Activity product = product(restaurant, "Half And Half Pizza", "Large");
		Restaurant.choose(product, R.id.leftHalfLayout, 0, "Pepperoni");
		assertEquals("£ 9.75", Restaurant.total(product));
		Screen.click(product, "add");
		// each half needs its flavour
		assertEquals("Cart (0)", Restaurant.cart(product));
		Restaurant.choose(product, R.id.rightHalfLayout, 0, "Hawaiian");
		// Choosing the right half's flavour moves the average from 9.75 to 10.25.
		assertEquals("£ 10.25", Restaurant.total(product));

		// half type B: the dearer half
		Screen.returnTo(restaurant, product);
		product = product(restaurant, "Premium Half And Half Pizza", "Family Size");
		Restaurant.choose(product, R.id.leftHalfLayout, 0, "Pepperoni");
		Restaurant.choose(product, R.id.rightHalfLayout, 0, "Hawaiian");
		// With both halves chosen, the price is that of the dearer half alone.
		assertEquals("£ 13.50", Restaurant.total(product));
	}

	@Test
	public void discountedVariationCostsItsDiscountPriceAlsoInTheCart() throws Exception {
		// Medium: 7.50, discounted to 6.00
		Activity product = pizza("Pepperoni Pizza", "Medium");
		// Before any choice the total is the discount price, 7.50 at 80 %, which is 6 and is shown
		// without decimals.
		assertEquals("£ 6", Restaurant.total(product));
		Restaurant.choose(product, R.id.leftHalfLayout, 0, "Thin crust");
		Restaurant.choose(product, R.id.leftHalfLayout, 1, "Mushrooms");
		// (7.50 + 0.80) at the discount's 80 %
		assertEquals("£ 6.64", Restaurant.total(product));
		Screen.click(product, "add");
		ShoppingCartProduct line = ShoppingCartManager.getSingleton().getShoppingCart().getProductsList().get(0);
		// The cart line keeps the discounted price rather than 8.30; the tolerance absorbs double
		// rounding.
		assertEquals(6.64, line.getProductVariationPrice(), 0.001);
	}

	@Test
	public void optionGroupsOfferNoMoreThanTheirMaximum() throws Exception {
		Activity product = pizza("Margherita Pizza", "Medium");
		View crust = Restaurant.group(product, R.id.leftHalfLayout, 0);
		Restaurant.choose(product, R.id.leftHalfLayout, 0, "Thin crust");
		// The crust group allows a single choice, so its add button hides once one is picked.
		assertEquals(View.GONE, crust.findViewById(R.id.addAnotherButton).getVisibility());

		// up to three extra toppings
		View toppings = Restaurant.group(product, R.id.leftHalfLayout, 1);
		Restaurant.choose(product, R.id.leftHalfLayout, 1, "Mushrooms");
		Restaurant.choose(product, R.id.leftHalfLayout, 1, "Olives");
		Restaurant.choose(product, R.id.leftHalfLayout, 1, "Ham");
		// Thin crust plus three toppings comes to 9.10.
		assertEquals("£ 9.10", Restaurant.total(product));
		// At the group's maximum of three, the add button hides.
		assertEquals(View.GONE, toppings.findViewById(R.id.addAnotherButton).getVisibility());
		// This removes the first delete icon found in the group. The add button shows again and
		// the total drops by 0.80 (9.10 − 8.30).
		toppings.findViewById(R.id.deleteImageView).performClick();
		Screen.idle(300);
		assertEquals(View.VISIBLE, toppings.findViewById(R.id.addAnotherButton).getVisibility());
		assertEquals("£ 8.30", Restaurant.total(product));
	}
}
