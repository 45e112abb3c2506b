/*
 * Drives the checkout screens end to end under Robolectric against the server that Screen runs.
 * The tests check the texts shown, and they check the orders the server stored through
 * Cart.lastOrder. Each test starts with orderAsGuest, which fills the cart and stops on the login
 * step, then calls logIn, which returns whatever activity opens next. The fields keep the screens
 * that orderAsGuest opened so the first test can go back through them to home. The
 * ShoppingCartManager singleton and the appirater preferences carry over between steps, so the
 * cart is checked empty after each order.
 */
package com.global.hellofood.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.TextView;

import com.global.hellofood.android.utils.ShoppingCartManager;
import com.global.hellofood.android.utils.UIUtils;

import java.util.Arrays;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** From the cart to a placed order: login on the way, the session running out, the saved address, cash, vouchers, the minimum order, the thank-you screen. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

	/**
	 * Set by orderAsGuest. mRestaurant and mCart are reassigned later in the first test, and the
	 * order of these screens matters to the Screen.returnTo call that unwinds them.
	 */
	private Activity mHome;
	private Activity mRestaurant;
	private Activity mCart;

	/**
	 * One customer places two orders. The first covers logging in during checkout, logging in
	 * again after the session is lost, and the rating dialog. The second covers the minimum order;
	 * the cart must be empty after each order.
	 */
	@Test
	public void guestLogsInToOrderAndComesBackToCheckoutAlsoAfterTheSessionExpires() throws Exception {
		Activity login = orderAsGuest();
		assertEquals(CheckoutStep1LoginActivity_SG.class, login.getClass());
		Activity checkout = logIn(login, "james@example.com");
		assertEquals(CheckoutActivity_SG.class, checkout.getClass());
		String shown = Screen.texts(Screen.top(checkout)).toString();
		// The total is the two skewers at 6.00 each plus 1.99 delivery: 12.00 + 1.99 = £ 13.99.
		assertTrue(shown, shown.contains("14 Amwell Street") && shown.contains("Cash on delivery") && shown.contains("£ 13.99"));
		// a lone "." typed as the change amount is taken as none
		checkout.findViewById(R.id.change_for_button).performClick();
		Screen.idle(300);
		((TextView) Screen.top(checkout).findViewById(R.id.change_for_value)).setText(".");
		Screen.click(checkout, "Save");
		// A change amount that is only "." is saved and shown as "£ 0", not rejected.
		assertEquals("£ 0", Cart.text(checkout, R.id.change_for_button));

		// the stand-in restarts: the customer's login has expired
		int port = Screen.server().getPort();
		Screen.server().stop();
		Screen.restart(port);
		Screen.click(checkout, "Place order");
		// The whole screen is the timeout message and its OK button, so the assertion compares the
		// full list of texts.
		assertEquals(Arrays.asList(checkout.getString(R.string.STRING_SESSION_TIMEOUT), "OK"), Screen.texts(Screen.top(checkout)));
		Screen.click(checkout, "OK");
		login = Screen.next(checkout);
		assertEquals(CheckoutStep1LoginActivity_SG.class, login.getClass());
		checkout = logIn(login, "james@example.com");
		assertEquals(CheckoutActivity_SG.class, checkout.getClass());

		// two orders were placed on this phone before: this third one asks for a rating
		checkout.getSharedPreferences(checkout.getPackageName() + ".appirater", Context.MODE_PRIVATE).edit().putInt("number_of_sales", 2).commit();
		Screen.click(checkout, "Place order");
		Activity thanks = Screen.next(checkout);
		assertEquals(CheckoutThankYouActivity.class, thanks.getClass());
		List<String> receipt = Screen.texts(Screen.top(thanks));
		assertTrue(receipt.toString(), receipt.containsAll(Arrays.asList("Smoky Grill", "Cash on delivery", "2", "Beef Skewers (Two skewers)", "£ 13.99")));
		JSONObject order = Cart.lastOrder("gb-smoky-grill");
		// The stored total matches the shown total, 13.99.
		assertEquals(13.99, order.getDouble("total_value"), 0.001);
		// Payment type id 1 is what cash on delivery stores; the second test shows 2 for the card
		// machine.
		assertEquals(1, order.getInt("payment_type_id"));

		Screen.click(thanks, "Continue");
		// Dismisses the rating dialog; only then can the test return through the stacked screens
		// to home.
		Screen.click(thanks, thanks.getString(R.string.STRING_APPIRATER_NO_THANKS));
		Screen.returnTo(mHome, thanks, checkout, mCart, mRestaurant);
		assertTrue(Screen.texts(Screen.top(mHome)).containsAll(Arrays.asList("Smoky Grill", "Bella Napoli")));
		// Placing an order empties the shared cart, so the second order starts from nothing.
		assertEquals(0, ShoppingCartManager.getSingleton().getShoppingCart().getTotalQuantityOfProducts());

		// the minimum (10.00) is reached by the subtotal (2 × 7.50), not after the deal (2 × 1.50 off): the order goes through
		Screen.click(mHome, "Bella Napoli");
		mRestaurant = Screen.next(mHome);
		Screen.click(mRestaurant, "Pizza and Pasta");
		Screen.click(mRestaurant, "Pizzas");
		Activity product = Cart.product(mRestaurant, "Pepperoni Pizza", "Medium");
		Cart.choose(product, R.id.leftHalfLayout, 0, "Thin crust");
		product.findViewById(R.id.quantityTextView).performClick();
		Screen.idle(300);
		((NumberPicker) Screen.top(product).findViewById(R.id.numberPicker)).setValue(2);
		Screen.click(product, "Add");
		Cart.add(mRestaurant, product);
		mCart = Cart.open(mRestaurant);
		// The cart shows this total before checkout, after the deal and crust choices are applied.
		assertEquals("£ 11.50", Cart.text(mCart, R.id.checkout_total_bottom_text));
		Screen.click(mCart, "Order now");
		checkout = Screen.next(mCart);
		// back on a thank-you screen that asks for a rating keeps the screen until the dialog is answered
		checkout.getSharedPreferences(checkout.getPackageName() + ".appirater", Context.MODE_PRIVATE).edit().putInt("number_of_sales", 2).commit();
		Screen.click(checkout, "Place order");
		thanks = Screen.next(checkout);
		assertEquals(CheckoutThankYouActivity.class, thanks.getClass());
		// Back is sent as a key down followed by a key up, as a real press would arrive. The
		// thank-you screen must still not finish while the rating dialog is open.
		thanks.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		thanks.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Screen.idle(300);
		assertFalse(thanks.isFinishing());
		Screen.click(thanks, thanks.getString(R.string.STRING_APPIRATER_NO_THANKS));
		assertEquals(0, ShoppingCartManager.getSingleton().getShoppingCart().getTotalQuantityOfProducts());
	}

	/**
	 * Covers a customer with no saved address, three vouchers, an edited phone number, and a
	 * voucher that only allows cash.
	 */
	@Test
	public void newCustomerAddsAnAddressChangesThePhoneAndUsesAVoucherKeptToItsPaymentTypes() throws Exception {
		Activity login = orderAsGuest();
		// a customer registered elsewhere, without an address yet
		String email = Account.email();
		// The account is created straight on the server with no address, so checkout opens with
		// the no-addresses toast.
		String mobile = Account.mobile();
		Cart.post("customer/save", "firstname", "Emma", "lastname", "Jones", "email", email, "mobile", mobile, "mobile_country_code", "44",
				"password", UIUtils.encryptMD5(Account.PASSWORD));
		Activity checkout = logIn(login, email);
		assertEquals(checkout.getString(R.string.no_addresses_vendor), ShadowToast.getTextOfLatestToast());
		Screen.click(checkout, "Add new address");
		Activity create = Screen.next(checkout);
		Account.pick(create, "city", "London");
		Account.typeField(create, "areas", "EC1R 1UL");
		Account.typeField(create, "address_line1", "5 Exmouth Market");
		Account.action(create, R.string.ok_button_description);
		// After the new address is saved, checkout shows it along with the mobile number that was
		// registered.
		Screen.returnTo(checkout, create);
		String shown = Screen.texts(Screen.top(checkout)).toString();
		assertTrue(shown, shown.contains("5 Exmouth Market") && shown.contains(mobile));
		assertEquals("£ 13.99", Cart.text(checkout, R.id.checkout_total_bottom_text));

		voucher(checkout, "NOSUCH");
		// An unknown code gives a toast and leaves the total unchanged once the dialog is
		// cancelled.
		assertEquals(checkout.getString(R.string.STRING_INVALID_VOUCHER), ShadowToast.getTextOfLatestToast());
		Screen.click(checkout, "Cancel");
		assertEquals("£ 13.99", Cart.text(checkout, R.id.checkout_total_bottom_text));
		// 3.00 off, for cash only
		voucher(checkout, "CASH3");
		// 13.99 − 3.00 = £ 10.99.
		assertEquals("£ 10.99", Cart.text(checkout, R.id.checkout_total_bottom_text));
		Screen.click(checkout, "Cash on delivery");
		Screen.click(checkout, "Card machine on delivery");
		// Picking the card machine conflicts with the cash-only voucher. After OK the voucher is
		// dropped and the total goes back to 13.99.
		Screen.click(checkout, "OK");
		assertEquals(Arrays.asList(checkout.getString(R.string.STRING_CHOOSE_DIFFERENT_PAYMENT_METHOD), "OK"), Screen.texts(Screen.top(checkout)));
		Screen.click(checkout, "OK");
		assertEquals("£ 13.99", Cart.text(checkout, R.id.checkout_total_bottom_text));
		// free delivery, any payment
		voucher(checkout, "FREEDELIVERY");
		// Free delivery removes the 1.99 fee: 13.99 − 1.99 = 12.00, shown as "£ 12".
		assertEquals("£ 12", Cart.text(checkout, R.id.checkout_total_bottom_text));

		String newMobile = Account.mobile();
		((TextView) checkout.findViewById(R.id.checkout_phone_number_text)).setText(newMobile);
		Screen.click(checkout, "Place order");
		Activity thanks = Screen.next(checkout);
		assertTrue(Screen.texts(Screen.top(thanks)).containsAll(Arrays.asList("Card machine on delivery", "£ 12")));
		JSONObject order = Cart.lastOrder("gb-smoky-grill");
		assertEquals("FREEDELIVERY", order.getString("voucher_code"));
		// 2 is the payment type id stored for the card machine on delivery.
		assertEquals(2, order.getInt("payment_type_id"));
		assertEquals(12, order.getDouble("total_value"), 0.001);
		assertEquals(newMobile, ((JSONArray) Cart.post("customer/get")).getJSONObject(0).getString("mobile"));
	}

	/** Smoky Grill: two beef skewers (12.00, delivery 1.99) in the cart; "Order now" without being logged in. */
	private Activity orderAsGuest() throws Exception {
		mHome = Cart.home();
		mRestaurant = Cart.restaurant(mHome, "Smoky Grill");
		Screen.click(mRestaurant, "Grill");
		Activity product = Cart.product(mRestaurant, "Beef Skewers", "Two Skewers");
		((NumberPicker) Screen.top(product).findViewById(R.id.numberPicker)).setValue(2);
		Screen.click(product, "Add");
		// Adding the product returns the test to the restaurant screen, where it opens the cart.
		Screen.returnTo(mRestaurant, product);
		mCart = Cart.open(mRestaurant);
		Screen.click(mCart, "Order now");
		return Screen.next(mCart);
	}

	/**
	 * Types Account.PASSWORD for every email, and returns the next activity without checking it;
	 * callers assert its class.
	 */
	private static Activity logIn(Activity login, String email) throws Exception {
		((TextView) login.findViewById(R.id.username_field)).setText(email);
		((TextView) login.findViewById(R.id.password_field)).setText(Account.PASSWORD);
		Screen.click(login, "Log in");
		return Screen.next(login);
	}

	/**
	 * Opens the voucher dialog, waits for it to show, types the code into the dialog's field and
	 * presses OK. Callers then read the toast or the total to see the outcome.
	 */
	private static void voucher(Activity checkout, String code) {
		checkout.findViewById(R.id.checkout_voucher_container).performClick();
		Screen.idle(300);
		((TextView) Screen.top(checkout).findViewById(R.id.dialog_voucher_text)).setText(code);
		Screen.click(checkout, "OK");
	}
}
