/*
 * Checks the cart from two sides: through the cart screen, and through the request maps
 * ShoppingCart builds. The first two tests build a cart with the Cart and Account helpers and read
 * the totals off the screen. The third fills the ShoppingCartManager singleton cart directly and
 * compares the form values it would send with hand-built maps, both before and after a
 * calculateCart round trip. All tests share that singleton cart, which is why the Kenya test
 * clears it first.
 */
package com.global.hellofood.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.global.hellofood.android.utils.ShoppingCartManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.ShoppingCart;
import pt.rocket.framework.objects.ShoppingCartData;
import pt.rocket.framework.objects.ShoppingCartProduct;
import pt.rocket.framework.objects.SimpleProduct;
import pt.rocket.services.ServiceManager;

/** The cart: its lines and the server's totals, quantity, removal, the minimum order; the request it sends. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

	@Test
	public void twoProductsWithOptionsShowTheComputedTotalsAndRecomputeOnChanges() throws Exception {
		Activity restaurant = Cart.restaurant(Cart.home(), "Bella Napoli");
		Screen.click(restaurant, "Pizza and Pasta");
		Screen.click(restaurant, "Pizzas");
		Activity product = Cart.product(restaurant, "Margherita Pizza", "Medium");
		Cart.choose(product, R.id.leftHalfLayout, 0, "Thin crust");
		Cart.choose(product, R.id.leftHalfLayout, 1, "Olives");
		Cart.add(restaurant, product);
		restaurant.findViewById(R.id.actionbar_title).performClick();
		Screen.idle(300);
		Screen.click(restaurant, "Pasta");
		product = Cart.product(restaurant, "Pasta Bolognese", "Regular");
		Cart.choose(product, R.id.leftHalfLayout, 0, "Gluten-free penne");
		Cart.add(restaurant, product);

		Activity cart = Cart.open(restaurant);
		// 6.50 + 0.60 olives; 7.00 + 1.00 gluten-free; delivery 2.50, VAT 20 % included
		assertTrue(Screen.texts(Screen.top(cart)).containsAll(Arrays.asList("Margherita Pizza (Medium)", "Extras: Olives, Thin crust",
				"£ 7.10", "Pasta Bolognese (Regular)", "Extras: Gluten-free penne", "£ 8")));
		// VAT is included in the total at 20 %, so it is a sixth of the total: 17.60 / 6 = 2.93.
		// The subtotal is 7.10 + 8 = 15.10, and adding delivery 2.50 gives 17.60.
		assertTotals(cart, "£ 15.10", "£ 2.50", "£ 2.93", "£ 17.60");

		ViewGroup lines = (ViewGroup) cart.findViewById(R.id.checkout_item_container);
		// Tapping the first line's quantity box opens a number picker. Three pizzas make 21.30 + 8
		// = 29.30, the total is 31.80 with VAT 31.80 / 6 = 5.30, and the action bar counts 3 + 1 =
		// 4 items.
		lines.getChildAt(0).findViewById(R.id.shoppingCartSpinnerContainer).performClick();
		Screen.idle(300);
		((NumberPicker) Screen.top(cart).findViewById(R.id.numberPicker)).setValue(3);
		Screen.click(cart, "OK");
		assertTotals(cart, "£ 29.30", "£ 2.50", "£ 5.30", "£ 31.80");
		assertEquals("Cart (4)", Cart.text(cart, R.id.actionbar_cart));

		// selecting the pizza and removing it leaves 8.00, below Bella Napoli's minimum of 10.00
		lines.getChildAt(0).performClick();
		Screen.click(cart, "Remove");
		assertTotals(cart, "£ 8", "£ 2.50", "£ 1.75", "£ 10.50");
		// The minimum is compared with the subtotal, not the total: 10 − 8 = 2 is missing, even
		// though the total is 10.50.
		assertEquals("Missing to reach the minimum order value of £ 10", Cart.text(cart, R.id.checkout_diff_label));
		assertEquals("£ 2", Cart.text(cart, R.id.checkout_diff_text));
		Screen.click(cart, "Order now");
		// Below the minimum, Order now only shows a dialog with the message and OK, and starts no
		// activity.
		assertEquals(Arrays.asList(cart.getString(R.string.STRING_INSERT_MORE_ITEMS_TO_REACH_MINIMUM_ORDER_VALUE), "OK"), Screen.texts(Screen.top(cart)));
		assertNull(shadowOf(cart).peekNextStartedActivity());
		Screen.click(cart, "OK");

		// removing the last line leaves the empty cart, whose button goes back to the menu
		lines.getChildAt(0).performClick();
		Screen.click(cart, "Remove");
		// Removing the last line opens the empty-cart activity.
		Activity empty = Screen.next(cart);
		assertEquals(ShoppingCartNoProductsActivity.class, empty.getClass());
		assertTrue(Screen.texts(Screen.top(empty)).containsAll(Arrays.asList("Bella Napoli", "Your cart is empty. Add some dishes from the menu.")));
		Screen.click(empty, "Back to menu");
		// Back to menu finishes the empty-cart screen.
		assertTrue(empty.isFinishing());
	}

	@Test
	public void belowTheMinimumOrderingGoesOnWhereTheCountryAllowsIt() throws Exception {
		Activity home = Account.home("Kenya");
		Screen.click(home, "City");
		Screen.click(home, "Nairobi");
		Screen.click(home, "OK");
		Screen.click(home, "Location");
		Activity areas = Screen.next(home);
		Screen.click(areas, "Westlands");
		Screen.returnTo(home, areas);
		// The cart is cleared because the singleton can still hold lines from an earlier test.
		ShoppingCartManager.getSingleton().getShoppingCart().clear();
		Screen.click(home, "Pizza Palace");
		Activity restaurant = Screen.next(home);
		// a can of cola, as the product screen adds it
		ShoppingCartManager.getSingleton().addToCart(restaurant,
				new ShoppingCartProduct("Cola", "Can", 180, 180, 1211, 1, new ArrayList<SimpleProduct>(), new ArrayList<SimpleProduct>()));

		Activity cart = Cart.open(restaurant);
		// Pizza Palace: minimum 900, delivery 180, service fee 2.5 %
		assertEquals("Missing to reach the minimum order value of KSh 900", Cart.text(cart, R.id.checkout_diff_label));
		// 900 − 180 = 720 is missing. The fee is 2.5 % of 180 = 4.50, and the total is 180 + 180
		// delivery + 4.50 = 364.50.
		assertEquals("KSh 720", Cart.text(cart, R.id.checkout_diff_text));
		assertEquals("Service fee (2.5%)", Cart.text(cart, R.id.checkout_service_fee_label));
		assertEquals("KSh 4.50", Cart.text(cart, R.id.checkout_service_fee_text));
		assertEquals("KSh 364.50", Cart.text(cart, R.id.checkout_total_bottom_text));

		Screen.click(cart, "Order now");
		// Kenya lets the order go on below the minimum: Order now opens
		// CheckoutStep1LoginActivity_SG instead of the warning dialog.
		assertEquals(CheckoutStep1LoginActivity_SG.class, Screen.next(cart).getClass());
	}

	@Test
	public void requestCarriesEveryLineWithItsOptionsAlsoAfterTheServersAnswer() throws Exception {
		Cart.restaurant(Cart.home(), "Bella Napoli");
		// Opening Bella Napoli first sets the vendor and area that the requests below carry, such
		// as vendor_code gb-bella-napoli.
		ShoppingCart cart = ShoppingCartManager.getSingleton().getShoppingCart();
		// the lines as the product screen builds them: options, halves, none; the same line twice
		ShoppingCartProduct pizza = new ShoppingCartProduct("Margherita Pizza", "Medium", 6.5, 6.5, 1011, 1,
				options(new SimpleProduct(21, "Mushrooms", 0.8), new SimpleProduct(22, "Olives", 0.6)), options(new SimpleProduct(12, "Thick crust")));
		cart.addToCart(pizza);
		cart.addToCart(new ShoppingCartProduct("Half and Half Pizza", "Large", 9, 9, 1031, 1, options(new SimpleProduct(32, "Pepperoni")),
				options(), options(new SimpleProduct(33, "Hawaiian")), options(new SimpleProduct(22, "Olives", 0.6))));
		// The cola has no options, so its line carries only its id and quantity.
		cart.addToCart(new ShoppingCartProduct("Cola", "Can", 1.2, 1.2, 1211, 3, options(), options()));
		cart.addToCart(new ShoppingCartProduct("Margherita Pizza", "Medium", 6.5, 6.5, 1011, 1,
				options(new SimpleProduct(21, "Mushrooms", 0.8), new SimpleProduct(22, "Olives", 0.6)), options(new SimpleProduct(12, "Thick crust"))));

		// Keys nest the line index, then toppings or choices, then default or half with left and
		// right, then the option's position. An empty option list adds no key, as with the half
		// pizza's left toppings.
		Map<String, String> lines = new HashMap<String, String>();
		lines.put("order_products[0][product_variation_id]", "1011");
		lines.put("order_products[0][quantity]", "2");
		lines.put("order_products[0][toppings][default][0][topping_template_product_id]", "21");
		lines.put("order_products[0][toppings][default][1][topping_template_product_id]", "22");
		lines.put("order_products[0][choices][default][0][choice_template_product_id]", "12");
		lines.put("order_products[1][product_variation_id]", "1031");
		lines.put("order_products[1][quantity]", "1");
		lines.put("order_products[1][choices][half][left][0][choice_template_product_id]", "32");
		lines.put("order_products[1][choices][half][right][0][choice_template_product_id]", "33");
		lines.put("order_products[1][toppings][half][right][0][topping_template_product_id]", "22");
		lines.put("order_products[2][product_variation_id]", "1211");
		lines.put("order_products[2][quantity]", "3");

		// The calculate request adds the vendor, the area and an empty voucher to the lines.
		Map<String, String> calculate = new HashMap<String, String>(lines);
		calculate.put("vendor_code", "gb-bella-napoli");
		calculate.put("area_id", "1");
		calculate.put("voucher_code", "");
		assertEquals(calculate, cart.getCalculateCartValues());
		// When a point is given, lat and lng take the place of area_id.
		Map<String, String> byPoint = new HashMap<String, String>(calculate);
		byPoint.remove("area_id");
		byPoint.put("lat", "51.523");
		byPoint.put("lng", "-0.105");
		assertEquals(byPoint, cart.getCalculateCartValues(51.523, -0.105));
		cart.setAddressId(1);
		cart.setPaymentOrderId(1);
		cart.setOrderComment("Ring twice");
		// Registering an order adds the address, payment type, comment and customer code to the
		// calculate values.
		Map<String, String> order = new HashMap<String, String>(calculate);
		order.put("customer_address_id", "1");
		order.put("payment_type_id", "1");
		order.put("customer_comment", "Ring twice");
		order.put("customer_code", "");
		assertEquals(order, cart.getRegisterOrderValues());

		// the lines come back from the server in place of the cart's; the next request is the same
		final ShoppingCartData[] answer = new ShoppingCartData[1];
		// The listener stores the answer in a one-slot array, because the anonymous class cannot
		// assign a local. The idle gives the reply time to arrive before it is read.
		ServiceManager.RegisterOrderService().calculateCart(cart, new BaseApiCaller.onCompletedListerner<ShoppingCartData>() {
			@Override
			public void onSuccess(ShoppingCartData data) {
				answer[0] = data;
			}

			@Override
			public void onFail(ApiError error) {
			}
		});
		Screen.idle(1500);
		// every option was received: 2 × 8.40 + (9.00 + (1.50 + 1.60) / 2) + 3 × 1.20
		assertEquals(30.95, answer[0].getSubTotal(), 0.001);
		// The server's lines replace the cart's, and rebuilding the request must give the same map
		// again.
		assertEquals(calculate, cart.getCalculateCartValues());
	}

	/**
	 * Wraps the items in a new ArrayList, the list type the ShoppingCartProduct constructor takes.
	 */
	private static ArrayList<SimpleProduct> options(SimpleProduct... items) {
		return new ArrayList<SimpleProduct>(Arrays.asList(items));
	}

	/**
	 * Reads the subtotal, delivery fee, included VAT and total in that order and compares them as
	 * one list, so a failure shows all four.
	 */
	private static void assertTotals(Activity cart, String subtotal, String delivery, String vat, String total) {
		List<String> shown = Arrays.asList(Cart.text(cart, R.id.checkout_subtotal_text), Cart.text(cart, R.id.checkout_delivery_fee_text),
				Cart.text(cart, R.id.checkout_including_text), Cart.text(cart, R.id.checkout_total_bottom_text));
		assertEquals(Arrays.asList(subtotal, delivery, vat, total), shown);
	}
}
