/*
 * Builds baskets through the app's own classes and checks their prices, minimum order, vouchers
 * and orders against the test server. restaurant reads an area and a vendor from the server
 * through data and get, then starts the vendor's screen. add puts products straight into the
 * shared ShoppingCart, and login runs the token and customer-data requests and stores their
 * results in AppSession and SessionStorage. basket chains these steps before opening the basket
 * with the green button. Order matters: add needs the cart that opening the restaurant sets up,
 * and get sends a token only once login has stored it.
 */
package com.global.foodpanda.android.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.global.foodpanda.android.activities.ProductDetailsActivity;
import com.global.foodpanda.android.activities.VoucherLoginPromptActivity;

import com.global.foodpanda.android.WorldB;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.CheckoutResponse;
import com.global.foodpanda.android.data.models.checkout.LocalShoppingCartProduct;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.vendors.Menu;
import com.global.foodpanda.android.data.models.vendors.MenuCategory;
import com.global.foodpanda.android.data.models.vendors.Product;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.hellofood.android.R;
import com.global.hellofood.android.Screen;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.global.foodpanda.android.data.models.OAuthData;
import com.global.foodpanda.android.data.models.account.UserData;

import unnamed.ActivityIntents;
import unnamed.ApiError;
import unnamed.AppSession;
import unnamed.OAuthLoginRequest;
import unnamed.ResponseListener;
import unnamed.SessionStorage;
import unnamed.UserDataRequest;
import unnamed.PreferencesStore;

/** World B's two basket flows, from the start, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BasketTest {

	/** The stand-in's answer to a GET on the selected country's API (with the app's token), its "data". */
	static JsonObject get(String call) throws Exception {
		// getAsJsonObject throws when data is an array or a primitive, and data is null when the
		// answer has no "data" member, which makes this call fail as well.
		return data(call).getAsJsonObject();
	}

	static com.google.gson.JsonElement data(String call) throws Exception {
		// The call is appended to the selected country's base URL, so a country must have been
		// chosen first.
		java.net.URLConnection connection = new URL(PreferencesStore.getSelectedCountryUrl() + call).openConnection();
		// Without a stored token the request goes out unauthenticated; calls such as order history
		// need the logged-in customer's token.
		if (AppSession.getOauthData() != null) connection.setRequestProperty("Authorization", "Bearer " + AppSession.getOauthData().getAccessToken());
		try (InputStream in = connection.getInputStream()) {
			// The whole body is read as UTF-8 and must be a JSON object. Only its "data" member is
			// returned, as a JsonElement, so callers can take it as an array or an object.
			return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("data");
		}
	}

	/** Opens the vendor's menu from home as the vendor list does: the vendor and area from the stand-in's answers. */
	public static Activity restaurant(Activity home, String vendorName, int areaId) throws Exception {
		// The area is always the first geocoding item of city 1, whatever areaId is; areaId only
		// selects the vendor list.
		Area area = new Gson().fromJson(get("/areas/geocoding?city_id=1").getAsJsonArray("items").get(0), Area.class);
		Vendor vendor = null;
		// When several vendors share the exact name the last one wins, and with no match vendor
		// stays null.
		for (com.google.gson.JsonElement v : get("/vendors?area_id=" + areaId).getAsJsonArray("vendors")) {
			if (v.getAsJsonObject().get("name").getAsString().equals(vendorName)) vendor = new Gson().fromJson(v, Vendor.class);
		}
		// a new process has no cart yet (the app's statics outlive each test's application)
		ShoppingCart.clear();
		// Builds the same intent that the vendor list would.
		home.startActivity(ActivityIntents.vendorIntent(home, vendor, area));
		return Screen.next(home);
	}

	/**
	 * A first start in the country, the vendor's restaurant, the customer logged in (null: a guest),
	 * the product in the cart, then the basket opened with the basket button.
	 */
	public static Activity basket(String country, String vendorName, String email, String productName, int quantity) throws Exception {
		// Every basket uses area 1, and home comes from a fresh first start with the address
		// entered manually.
		Activity restaurant = restaurant(WorldB.home(country, null, "Enter address manually"), vendorName, 1);
		if (email != null) {
			login(email);
		}
		add(productName, quantity);
		// The green button opens the basket, and the idle lets its pricing answer arrive before
		// callers read the screen.
		restaurant.findViewById(R.id.greenButton).performClick();
		Screen.idle(3000);
		return restaurant;
	}

	/** Puts a product into the cart as the product screen hands it back (one variation, no options). */
	public static void add(String productName, int quantity) {
		// Every menu and category is searched, so a name found twice is added twice. Each match
		// takes its first variation, and a product with no variations would throw.
		for (Menu menu : ShoppingCart.getInstance().getVendor().menus) {
			for (MenuCategory category : menu.getCategories()) {
				for (Product product : category.getProducts()) {
					if (product.name.equals(productName)) {
						LocalShoppingCartProduct line = new LocalShoppingCartProduct();
						line.setProduct(product);
						line.setVariation(product.variations.get(0));
						line.setQuantity(quantity);
						ShoppingCart.getInstance().addProduct(line);
					}
				}
			}
		}
	}

	/**
	 * A customer's cart of two products shows the stand-in's totals and how much is missing to the
	 * minimum, and the order is not sent below it; a line edited on the product screen and one removed
	 * in edit mode are priced again.
	 */
	@Test
	public void newBasketShowsTotalsAndPricesEditedLines() throws Exception {
		Activity home = WorldB.home("United Kingdom", null, "Enter address manually");
		Activity restaurant = restaurant(home, "Bella Napoli", 1);
		login("james@example.com");
		add("Cola", 1);
		add("Chocolate Cake", 1);
		restaurant.findViewById(R.id.greenButton).performClick();
		Screen.idle(3000);
		List<String> texts = Screen.texts(Screen.top(restaurant));
		// Cola 1.20 plus cake 4.20 gives a 5.40 subtotal; the total and the amount missing to the
		// minimum come from the server's pricing.
		assertTrue(texts.toString(), texts.containsAll(List.of("1 x Cola (Can)", "£ 1.20", "1 x Chocolate Cake (Slice)", "£ 4.20", "Your total: £ 6.70",
				"Add £ 5.80 more to reach the minimum order.")));
		Screen.click(restaurant, "Choose delivery method");
		Screen.click(restaurant, "Please provide your details.");
		Screen.click(restaurant, "Choose payment method");
		Screen.click(restaurant, "Cash on delivery");
		// Below the minimum the order is refused, and the same message appears as a toast.
		Screen.click(restaurant, "Order now");
		assertEquals("Add £ 5.80 more to reach the minimum order.", ShadowToast.getTextOfLatestToast());
		// Back leaves the checkout, and the basket is opened again to reach edit mode.
		restaurant.onBackPressed();
		restaurant.findViewById(R.id.greenButton).performClick();
		Screen.idle(3000);

		Screen.click(restaurant, "Edit order");
		Screen.click(restaurant, "1 x Chocolate Cake (Slice)");
		Activity details = Screen.next(restaurant);
		assertEquals(ProductDetailsActivity.class, details.getClass());
		// Three plus clicks from 1 give 4 slices.
		for (int i = 0; i < 3; i++) details.findViewById(R.id.plusButton).performClick();
		details.findViewById(R.id.addToCartButton).performClick();
		Screen.returnTo(restaurant, details);
		texts = Screen.texts(Screen.top(restaurant));
		assertTrue(texts.toString(), texts.containsAll(List.of("4 x Chocolate Cake (Slice)", "£ 12", "Your total: £ 15.70")));
		assertFalse(texts.contains("Add £ 5.80 more to reach the minimum order."));

		// The "-" click removes the cola line: 15.70 − 1.20 = 14.50.
		Screen.click(restaurant, "-");
		texts = Screen.texts(Screen.top(restaurant));
		assertTrue(texts.toString(), texts.contains("Your total: £ 14.50"));
		assertFalse(texts.contains("1 x Cola (Can)"));
	}

	/**
	 * Kenya's step-by-step basket, a new user's (area picked on home): a cart of two products below the
	 * minimum shows the app's own message and checkout stays closed; a line removed and one edited to
	 * above it are priced again, and the next step opens. The guest's e-mail is new, so the step
	 * registers them (RegisterFragment); a new address, cash, the summary, the SMS screen for the new
	 * phone, and the order's status page.
	 */
	@Test
	public void stepBasketKeepsCheckoutClosedBelowMinimum() throws Exception {
		Activity home = WorldB.home("Kenya", null, "Enter address manually");
		Screen.click(home, "City");
		Screen.click(home, "Nairobi");
		Screen.click(home, "Westlands");
		// Closes the area picker after Westlands is chosen.
		ShadowDialog.getLatestDialog().onBackPressed();
		Screen.idle(1000);
		Activity restaurant = restaurant(home, "Pizza Palace", 1);
		add("Chocolate Cake", 1);
		add("Cola", 1);
		restaurant.findViewById(R.id.greenButton).performClick();
		Screen.idle(3000);
		List<String> texts = Screen.texts(Screen.top(restaurant));
		// The subtotal is 450 + 180 = 630. The total is 630 + delivery 180 + service 15.75 =
		// 825.75, and 630 + 270 shows a minimum of 900 on the subtotal.
		assertTrue(texts.toString(), texts.containsAll(List.of("1 x Chocolate Cake (Slice)", "1 x Cola (Can)", "Your total: KSh 825.75",
				"Add KSh 270 more to reach the minimum order.")));
		// Below the minimum, checkout is refused and the basket stays open with its lines still
		// listed.
		Screen.click(restaurant, "Proceed to checkout");
		assertEquals("Add KSh 270 more to reach the minimum order.", ShadowToast.getTextOfLatestToast());
		assertTrue(Screen.texts(Screen.top(restaurant)).contains("1 x Cola (Can)"));

		Screen.click(restaurant, "Edit order");
		Screen.click(restaurant, "-");
		texts = Screen.texts(Screen.top(restaurant));
		// Without the cake the total is 180 + 180 + 4.50 = 364.50, and 900 − 180 = 720 is still
		// missing.
		assertTrue(texts.toString(), texts.containsAll(List.of("1 x Cola (Can)", "Your total: KSh 364.50", "Add KSh 720 more to reach the minimum order.")));
		assertFalse(texts.contains("1 x Chocolate Cake (Slice)"));
		Screen.click(restaurant, "1 x Cola (Can)");
		Activity details = Screen.next(restaurant);
		// Five plus clicks from 1 give 6 colas: 6 × 180 = 1,080, which is above 900.
		for (int i = 0; i < 5; i++) details.findViewById(R.id.plusButton).performClick();
		details.findViewById(R.id.addToCartButton).performClick();
		Screen.returnTo(restaurant, details);
		Screen.click(restaurant, "Done");
		texts = Screen.texts(Screen.top(restaurant));
		assertTrue(texts.toString(), texts.containsAll(List.of("6 x Cola (Can)", "KSh 1,080")));
		Screen.click(restaurant, "Proceed to checkout");
		texts = Screen.texts(Screen.top(restaurant));
		// The checkout total is 1,080 + 180 delivery + 27 service = 1,287.
		assertTrue(texts.toString(), texts.containsAll(List.of("Checkout", "KSh 1,287")));
		((EditText) restaurant.findViewById(R.id.emailEditText)).setText("kevin@example.com");
		// The guest's e-mail has no account, so the next step is the registration form.
		restaurant.findViewById(R.id.nextStepButton).performClick();
		Screen.idle(2000);
		OrderTest.fill(Screen.top(restaurant), "First name", "Kevin");
		OrderTest.fill(Screen.top(restaurant), "Last name", "Guest");
		OrderTest.fill(Screen.top(restaurant), "Mobile number", "712000444");
		((EditText) restaurant.findViewById(R.id.editTextPassword)).setText("secret123");
		// Register creates the customer from this step's form, and the address form follows.
		Screen.click(restaurant, "Register");
		OrderTest.fill(Screen.top(restaurant), "Street and number", "Kenyatta Avenue 9");
		Screen.click(restaurant, "Create address");
		Screen.click(restaurant, "Cash on delivery");
		Screen.click(restaurant, "Go to order summary");
		Screen.click(restaurant, "Order now");
		// the new customer's phone is not verified yet: the SMS screen, its code, then the order's status page
		Activity sms = Screen.next(restaurant);
		assertTrue(Screen.texts(Screen.top(sms)).contains("We sent a verification code to +254712000444"));
		((EditText) sms.findViewById(R.id.confirmationCode)).setText("FOOD-" + Screen.server().getSmsCode("712000444"));
		Screen.idle(2000);
		Screen.returnTo(restaurant, sms);
		// The order shown is read from the status fragment's arguments and looked up on the server
		// by its code.
		CheckoutResponse order = ((FragmentActivity) restaurant).getSupportFragmentManager().findFragmentByTag("OrderStatusFragment").getArguments().getParcelable("checkout_response");
		assertEquals(order.orderCode, get("/orders/" + order.orderCode + "/info").get("order_code").getAsString());
		texts = Screen.texts(Screen.top(restaurant));
		assertTrue(texts.toString(), texts.containsAll(List.of("Your order was received.", "Pizza Palace", "6 x Cola (Can)", "Your total: KSh 1,287")));
	}

	/** Logs the customer in as the checkout's login does: a password token, then the customer's data. */
	public static void login(String email) {
		// The customer-data request starts only inside the token request's success, after the
		// token is stored. Errors from either request are ignored, so a failed login shows up only
		// in later assertions.
		new OAuthLoginRequest(new ResponseListener<OAuthData>() {
			@Override
			public void onSuccess(OAuthData data) {
				AppSession.setOauthData(data);
				new UserDataRequest(null, new ResponseListener<UserData>() {
					@Override
					public void onSuccess(UserData user) {
						SessionStorage.saveCustomerData(user);
					}

					@Override
					public void onError(ApiError error) {
					}
				}, null).flushCache().send();
			}

			@Override
			public void onError(ApiError error) {
			}
		}, null, email, "secret123").flushCache().send();
		// Waits for both requests and their callbacks to finish.
		Screen.idle(3000);
	}

	/**
	 * A guest is asked to log in to use vouchers; a customer's valid voucher lowers the total, on a
	 * line of its own among the labelled prices, an unknown one is refused.
	 */
	@Test
	public void vouchers() throws Exception {
		Activity restaurant = basket("Kenya", "Pizza Palace", null, "Cola", 6);
		EditText voucher = (EditText) restaurant.findViewById(R.id.editTextVoucherCode);
		voucher.requestFocus();
		Screen.idle(1000);
		Activity prompt = Screen.next(restaurant);
		assertEquals(VoucherLoginPromptActivity.class, prompt.getClass());
		assertTrue(Screen.texts(Screen.top(prompt)).contains("Log in or register"));
		// The prompt is dismissed without logging in, and the basket comes back to the front.
		prompt.finish();
		Screen.returnTo(restaurant, prompt);

		login("peter@example.com");
		voucher.requestFocus();
		// Setting the text and then clearing focus is what sends the voucher for pricing.
		voucher.setText("WELCOME10");
		voucher.clearFocus();
		Screen.idle(3000);
		List<String> texts = Screen.texts(Screen.top(restaurant));
		// 1,080 − 108 (10 %) + 180 + 24.30 = 1,176.30, where the service fee is 2.5 % of the 972
		// left after the voucher. indexOfSubList requires these texts in exactly this order.
		assertTrue(texts.toString(), Collections.indexOfSubList(texts, List.of("Your order", "KSh 1,080", "Voucher", "-KSh 108", "Delivery fee", "KSh 180",
				"Service fee", "KSh 24.30", "Your total: KSh 1,176.30")) >= 0);
		voucher.requestFocus();
		voucher.setText("NOSUCHCODE");
		voucher.clearFocus();
		Screen.idle(3000);
		// An unknown code leaves the price without a voucher, 1,080 + 180 + 27 = 1,287, and the
		// refusal is shown as the field's error.
		assertTrue(Screen.texts(Screen.top(restaurant)).contains("Your total: KSh 1,287"));
		assertEquals("The voucher code NOSUCHCODE does not exist.", String.valueOf(voucher.getError()));
	}

	/** "Order now" tapped while a new voucher is still being priced: the order is sent once the price arrives. */
	@Test
	public void orderTappedWhileCartIsPricedIsSentAfterwards() throws Exception {
		Activity restaurant = basket("United Kingdom", "Bella Napoli", "oliver@example.com", "Chocolate Cake", 7);
		Screen.click(restaurant, "Choose delivery method");
		Screen.click(restaurant, "Please provide your details.");
		Screen.click(restaurant, "Choose payment method");
		Screen.click(restaurant, "Cash on delivery");
		EditText voucher = (EditText) restaurant.findViewById(R.id.editTextVoucherCode);
		voucher.requestFocus();
		voucher.setText("NAPOLI5");
		voucher.clearFocus();
		// "Order now" is clicked right after clearing focus, before the voucher's pricing answer
		// has arrived.
		Screen.click(restaurant, "Order now");
		// The order waits behind this toast and is sent once the price comes in; the idle lets
		// both of these happen.
		assertEquals("Please wait…", ShadowToast.getTextOfLatestToast());
		Screen.idle(3000);
		List<String> texts = Screen.texts(Screen.top(restaurant));
		assertTrue(texts.toString(), texts.containsAll(List.of("Your order was received.", "Bella Napoli", "7 x Chocolate Cake (Slice)")));
	}

	/**
	 * The United Kingdom's new basket: the vendor's discount has a line among the labelled prices; a
	 * customer's valid voucher lowers the total in the payment step, an unknown one is refused; the
	 * customer's cash order reaches its status page.
	 */
	@Test
	public void newBasketVouchers() throws Exception {
		Activity restaurant = basket("United Kingdom", "Smoky Grill", "oliver@example.com", "Beef Skewers", 3);
		List<String> texts = Screen.texts(Screen.top(restaurant));
		// 18 − 2 + 1.99 = 17.99.
		assertTrue(texts.toString(), Collections.indexOfSubList(texts, List.of("Your order", "£ 18", "Discount", "-£ 2", "Delivery fee", "£ 1.99",
				"Your total: £ 17.99")) >= 0);
		Screen.click(restaurant, "Choose delivery method");
		Screen.click(restaurant, "Please provide your details.");
		EditText voucher = (EditText) restaurant.findViewById(R.id.editTextVoucherCode);
		voucher.requestFocus();
		voucher.setText("WELCOME10");
		voucher.clearFocus();
		Screen.idle(3000);
		texts = Screen.texts(Screen.top(restaurant));
		// The voucher takes 10 % of the 16 left after the discount: 17.99 − 1.60 = 16.39.
		assertTrue(texts.toString(), texts.contains("£ 16.39") && !texts.contains("£ 17.99"));
		voucher.requestFocus();
		voucher.setText("NOSUCHCODE");
		voucher.clearFocus();
		Screen.idle(3000);
		assertTrue(Screen.texts(Screen.top(restaurant)).contains("£ 17.99"));
		assertEquals("The voucher code NOSUCHCODE does not exist.", String.valueOf(voucher.getError()));

		voucher.requestFocus();
		// Emptying the voucher field removes the voucher again, so the order below is priced at
		// 17.99.
		voucher.setText("");
		voucher.clearFocus();
		Screen.idle(3000);
		Screen.click(restaurant, "Choose payment method");
		Screen.click(restaurant, "Cash on delivery");
		Screen.click(restaurant, "Order now");
		CheckoutResponse order = ((FragmentActivity) restaurant).getSupportFragmentManager().findFragmentByTag("OrderStatusFragment").getArguments().getParcelable("checkout_response");
		// The newest entry in the customer's order history, fetched with the stored token, must be
		// the order just shown.
		assertEquals(get("/orders/order_history?limit=1&offset=0").getAsJsonArray("items").get(0).getAsJsonObject().get("order_code").getAsString(), order.orderCode);
		texts = Screen.texts(Screen.top(restaurant));
		assertTrue(texts.toString(), texts.containsAll(List.of("Your order was received.", "Smoky Grill", "3 x Beef Skewers (Two skewers)", "Your total: £ 17.99")));
	}
}
