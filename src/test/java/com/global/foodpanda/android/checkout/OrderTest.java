package com.global.foodpanda.android.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.global.foodpanda.android.WorldB;
import com.global.foodpanda.android.activities.DeepLinkActivity;
import com.global.foodpanda.android.activities.OrderStatusActivity;
import com.global.foodpanda.android.activities.RestaurantActivity;
import com.global.foodpanda.android.data.models.CheckoutResponse;
import com.global.foodpanda.android.data.models.checkout.orderStatus.OrderStatusListResponse;
import com.global.hellofood.android.R;
import com.global.hellofood.android.Screen;

import com.google.gson.GsonBuilder;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

import unnamed.ActivityIntents;
import unnamed.OrderStatusFragment;

/** World B's orders: placed from the basket, their status, history and reorder. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	/**
	 * A logged-in customer's cash order in Kenya's step-by-step basket: the saved address, cash, the
	 * summary, then the order status page of the order the stand-in stored, and no other screen.
	 */
	@Test
	public void customerCashOrderReachesOrderStatus() throws Exception {
		Activity restaurant = BasketTest.basket("Kenya", "Pizza Palace", "amina@example.com", "Cola", 6);
		Screen.click(restaurant, "Proceed to checkout");
		assertTrue(Screen.texts(Screen.top(restaurant)).contains("Ring Road 7, Westlands"));
		Screen.click(restaurant, "Select");
		Screen.click(restaurant, "Cash on delivery");
		Screen.click(restaurant, "Go to order summary");
		List<String> texts = Screen.texts(Screen.top(restaurant));
		assertTrue(texts.toString(), texts.containsAll(List.of("Ring Road 7, Westlands", "Cash on delivery", "KSh 1,287")));
		Screen.click(restaurant, "Order now");

		Fragment status = ((FragmentActivity) restaurant).getSupportFragmentManager().findFragmentByTag("OrderStatusFragment");
		CheckoutResponse order = status.getArguments().getParcelable("checkout_response");
		assertEquals(BasketTest.get("/orders/order_history?limit=1&offset=0").getAsJsonArray("items").get(0).getAsJsonObject().get("order_code").getAsString(), order.orderCode);
		texts = Screen.texts(Screen.top(restaurant));
		assertTrue(texts.toString(), texts.containsAll(List.of("Your order was received.", "Pizza Palace", "6 x Cola (Can)", "Your total: KSh 1,287")));
		// a received order asks for no SMS verification
		assertNull(shadowOf(restaurant).getNextStartedActivity());
	}

	/**
	 * Order history lists the customer's orders 30 a page (the next page when scrolled to the end);
	 * the late order opens on the order status page, "delayed" and "arrived" are sent and the status
	 * moves on to delivered; a review is sent.
	 */
	@Test
	public void historyPagesAndLateOrderIsReportedAndReviewed() throws Exception {
		Activity home = WorldB.home("Kenya", null, "Enter address manually");
		BasketTest.login("wanjiru@example.com");
		List<String> texts = WorldB.drawer(home, "Order history");
		assertTrue(texts.toString(), texts.containsAll(List.of("Your recent orders", "Coast Burgers", "Your order is on its way.")));
		ListView list = (ListView) home.findViewById(R.id.orderedItemsListView);
		assertEquals(30, list.getCount());
		list.setSelection(list.getCount() - 1);
		Screen.idle(2000);
		assertEquals(31, list.getCount());
		assertEquals("Pizza Palace", ((OrderStatusListResponse) list.getItemAtPosition(30)).getVendor().name);

		list.performItemClick(null, 30, list.getItemIdAtPosition(30));
		Screen.idle(1500);
		Activity status = Screen.next(home);
		assertEquals(OrderStatusActivity.class, status.getClass());
		texts = Screen.texts(Screen.top(status));
		assertTrue(texts.toString(), texts.containsAll(List.of("Sorry for the delay", "Your order is late. Has it arrived?", "2 x Chocolate Cake (Slice)", "No", "Yes")));
		String code = BasketTest.get("/orders/order_history?limit=1&offset=30").getAsJsonArray("items").get(0).getAsJsonObject().get("order_code").getAsString();
		Screen.click(status, "No");
		assertTrue(BasketTest.get("/orders/" + code + "/info").get("is_reported_late").getAsBoolean());
		Screen.click(status, "Yes");
		texts = Screen.texts(Screen.top(status));
		assertTrue(texts.toString(), texts.containsAll(List.of("Thanks for your order!", "Your order was delivered. Enjoy your meal!")));

		RatingBar stars = (RatingBar) ((ViewGroup) status.findViewById(R.id.finishedView)).getChildAt(3);
		assertTrue(stars.isShown());
		stars.getOnRatingBarChangeListener().onRatingChanged(stars, 4, true);
		Screen.idle(1500);
		((EditText) Screen.top(status).findViewById(R.id.editTextTitle)).setText("Late but good");
		((EditText) Screen.top(status).findViewById(R.id.editTextComment)).setText("The cake was worth the wait.");
		Screen.click(status, "Apply");
		assertEquals("Thank you for your review.", ShadowToast.getTextOfLatestToast());
		assertEquals(4, BasketTest.get("/orders/" + code + "/info").getAsJsonObject("review").get("rating").getAsInt());
	}

	/** A first page of orders all delivered hours ago is left out, and the next page is loaded in its place. */
	@Test
	public void historyWhoseFirstPageIsAllOldDeliveriesShowsTheNextPage() throws Exception {
		Activity home = WorldB.home("Kenya", null, "Enter address manually");
		BasketTest.login("otieno@example.com");
		List<String> texts = WorldB.drawer(home, "Order history");
		assertTrue(texts.toString(), texts.containsAll(List.of("Pizza Palace", "Your order is late. Has it arrived?")));
		assertEquals(1, ((ListView) home.findViewById(R.id.orderedItemsListView)).getCount());
	}

	/**
	 * A guest's cash order in the United Kingdom's new basket: the guest's details and street, the
	 * stand-in makes the guest (CreateGuestOrderRequest), cash, and the order's status page; back
	 * offers the guest an account (LoggedOutOrderStatusFragment), back again leaves.
	 */
	@Test
	public void guestCashOrderReachesOrderStatus() throws Exception {
		Activity restaurant = BasketTest.basket("United Kingdom", "Bella Napoli", null, "Chocolate Cake", 4);
		Screen.click(restaurant, "Choose delivery method");
		Screen.click(restaurant, "Please provide your details.");
		fill(Screen.top(restaurant), "E-mail", "gina@example.com");
		fill(Screen.top(restaurant), "First name", "Gina");
		fill(Screen.top(restaurant), "Last name", "Guest");
		fill(Screen.top(restaurant), "Mobile number", "7700900123");
		fill(Screen.top(restaurant), "Street and number", "20 Amwell Street");
		Screen.click(restaurant, "Choose payment method");
		Screen.click(restaurant, "Cash on delivery");
		Screen.click(restaurant, "Order now");

		Fragment status = ((FragmentActivity) restaurant).getSupportFragmentManager().findFragmentByTag("OrderStatusFragment");
		CheckoutResponse order = status.getArguments().getParcelable("checkout_response");
		assertEquals(order.orderCode, BasketTest.get("/orders/" + order.orderCode + "/info").get("order_code").getAsString());
		List<String> texts = Screen.texts(Screen.top(restaurant));
		assertTrue(texts.toString(), texts.containsAll(List.of("Your order was received.", "Bella Napoli", "4 x Chocolate Cake (Slice)", "Your total: £ 14.50")));
		restaurant.onBackPressed();
		Screen.idle(1000);
		texts = Screen.texts(Screen.top(restaurant));
		assertTrue(texts.toString(), texts.contains("Log in or register") && !restaurant.isFinishing());
		restaurant.onBackPressed();
		assertTrue(restaurant.isFinishing());
	}

	/**
	 * A reorder link (order history with the order's code and id, as a push sends it) opens the order
	 * from the customer's history (on its way, titled with its text), and its status page puts the
	 * order's lines into a new cart in RestaurantActivity.
	 */
	@Test
	public void historyOrderIsReordered() throws Exception {
		Activity home = WorldB.home("Kenya", null, "Enter address manually");
		BasketTest.login("wanjiru@example.com");
		String code = BasketTest.get("/orders/order_history?limit=1&offset=0").getAsJsonArray("items").get(0).getAsJsonObject().get("order_code").getAsString();
		int id = BasketTest.get("/orders/" + code + "/info").get("order_id").getAsInt();
		home.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/push?initial_page=3&oc=" + code + "&o=" + id), home, DeepLinkActivity.class));
		Activity link = Screen.next(home);
		Screen.returnTo(home, link);
		Activity status = Screen.next(home);
		assertEquals(OrderStatusActivity.class, status.getClass());
		assertTrue(Screen.texts(Screen.top(status)).containsAll(List.of("Coast Burgers", "5 x Lemonade (Glass)")));
		assertEquals("Your order is on its way.", ((TextView) status.findViewById(R.id.title)).getText().toString());
		Activity restaurant = Screen.next(status);
		assertEquals(RestaurantActivity.class, restaurant.getClass());
		List<String> texts = Screen.texts(Screen.top(restaurant));
		assertTrue(texts.toString(), texts.containsAll(List.of("Basket", "5 x Lemonade (Glass)", "Your total: KSh 1,470", "Proceed to checkout")));
	}

	/**
	 * Order history with an area chosen: the accepted order is titled as being prepared, the delivered
	 * one opens with Reorder, which puts its lines into RestaurantActivity's basket.
	 */
	@Test
	public void deliveredHistoryOrderIsReordered() throws Exception {
		Activity home = WorldB.home("Kenya", null, "Enter address manually");
		Screen.click(home, "City");
		Screen.click(home, "Nairobi");
		Screen.click(home, "Westlands");
		ShadowDialog.getLatestDialog().onBackPressed();
		BasketTest.login("njeri@example.com");
		List<String> texts = WorldB.drawer(home, "Order history");
		assertTrue(texts.toString(), texts.containsAll(List.of("Pizza Palace", "Preparing")));
		Screen.click(home, "Preparing");
		Activity status = Screen.next(home);
		texts = Screen.texts(Screen.top(status));
		assertTrue(texts.toString(), texts.containsAll(List.of("Order confirmed", "Pizza Palace is preparing your meal.", "1 x Chocolate Cake (Slice)")) && !texts.contains("Reorder"));
		status.finish();
		Screen.returnTo(home, status);

		// the list drops delivered orders six hours old by the device's clock (the stand-in's is fixed
		// in the tests), so the delivered entry is opened as the list opens one
		OrderStatusListResponse delivered = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
				.fromJson(BasketTest.get("/orders/order_history?limit=1&offset=1").getAsJsonArray("items").get(0), OrderStatusListResponse.class);
		home.startActivity(ActivityIntents.orderStatusIntent(home).putExtras(OrderStatusFragment.createArguments(delivered.code, delivered.hash, delivered.getStatusType())));
		status = Screen.next(home);
		texts = Screen.texts(Screen.top(status));
		assertTrue(texts.toString(), texts.containsAll(List.of("Thanks for your order!", "6 x Cola (Can)", "Reorder")));
		Screen.click(status, "Reorder");
		Activity restaurant = Screen.next(status);
		assertEquals(RestaurantActivity.class, restaurant.getClass());
		texts = Screen.texts(Screen.top(restaurant));
		assertTrue(texts.toString(), texts.containsAll(List.of("Basket", "6 x Cola (Can)", "Your total: KSh 1,287")));
	}

	/** Types into the first shown field with this hint. */
	static void fill(View view, String hint, String text) {
		for (View field : view.getFocusables(View.FOCUS_DOWN)) {
			if (field instanceof EditText && field.isShown() && hint.equals(String.valueOf(((EditText) field).getHint()))) {
				((EditText) field).setText(text);
				return;
			}
		}
		throw new AssertionError("No field " + hint);
	}
}
