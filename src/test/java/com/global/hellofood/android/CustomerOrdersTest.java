/*
 * Checks the order history and the reorder flow for a logged-in customer. ordersPush opens an
 * orders notification: the push manager starts an intent through the application, that intent is
 * handed to home as a new intent, and home then opens the history. Tapping a past order opens
 * either the editable cart or the closed-restaurant cart. A stopped server must end in an error
 * with the loading indicator hidden. The server is shared by every test, so the test that stops it
 * restarts it in a finally block.
 */
package com.global.hellofood.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import com.global.hellofood.android.fragments.homepage.AddressSearchFragment;
import com.global.hellofood.android.fragments.profile.CustomerProfileFragment;
import com.urbanairship.push.PushManager;

import stubs.server.ApiServer;

/** Order history (also from an "orders" push), newest first; a past order refills the cart, or the read-only cart when the restaurant is closed. */
@RunWith(RobolectricTestRunner.class)
public class CustomerOrdersTest {

	@Test
	public void ordersPushOpensHistoryNewestFirstAndReorderRefillsCart() throws Exception {
		Activity home = Account.home("Kenya");
		Account.login(home, "peter@example.com", Account.PASSWORD);
		// an "orders" push, with the profile shown before in this run
		Activity orders = ordersPush(home);
		assertEquals(CustomerOrdersVendorsActivity.class, orders.getClass());
		// Rows come newest first, each as restaurant, date and total.
		assertEquals(Arrays.asList("Nyama Choma Place", "25 May 2024", "KSh 2,738.25", "Sunset Grill", "30 Apr 2024", "KSh 1,875"),
				Screen.texts(orders.findViewById(R.id.customer_orders_vendors)));

		Screen.click(orders, "Nyama Choma Place");
		Activity cart = Screen.next(orders);
		// An open restaurant gets the normal cart, filled with the past order's items and extras.
		assertEquals(ShoppingCartActivity_SG.class, cart.getClass());
		List<String> shown = Screen.texts(Screen.top(cart));
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Grilled Chicken (Half chicken)", "Extras: Peri-peri sauce",
				"Beef Skewers (Two skewers)", "KSh 2,738.25")));
		Screen.returnTo(orders, cart);

		Screen.click(orders, "Sunset Grill");
		cart = Screen.next(orders);
		// A closed restaurant gets the read-only cart, which still lists the items.
		assertEquals(ClosedShoppingCartActivity_SG.class, cart.getClass());
		shown = Screen.texts(Screen.top(cart));
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Classic Burger (Single)", "Extras: Side salad")));

		// the push acted once: Address and Profile show their pages without the history, a second push opens it again
		Screen.returnTo(home, cart, orders);
		Screen.drawer(home, home.getString(R.string.STRING_ADDRESS));
		Screen.idle(1500);
		assertTrue(content(home) instanceof AddressSearchFragment);
		Screen.drawer(home, home.getString(R.string.STRING_INITIAL_TAB2));
		Screen.idle(1500);
		assertTrue(content(home) instanceof CustomerProfileFragment);
		// The drawer picks started no screen, so the push's request to open the history was not
		// replayed.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(CustomerOrdersVendorsActivity.class, ordersPush(home).getClass());
	}

	/** An "orders" push opened while the app runs; returns the screen it opens. */
	private static Activity ordersPush(Activity home) throws Exception {
		Bundle push = new Bundle();
		push.putString("orders", "1");
		// True means the push manager accepted the notification.
		assertTrue(PushManager.deliverNotificationOpened("Your orders", "push-1", push));
		Screen.idle(300);
		// delivered once: taken off both of the started lists
		shadowOf(home).getNextStartedActivityForResult();
		// The push's intent was started from the application rather than from home, so it is taken
		// from the application's list and delivered to home through onNewIntent.
		ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(home, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		Screen.idle(1500);
		// Home reacts by starting the history screen, which Screen.next opens.
		return Screen.next(home);
	}

	private static Fragment content(Activity home) {
		// The fragment currently placed in home's content frame.
		return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.contentFrame);
	}

	@Test
	public void reorderWithoutServerShowsErrorAndStopsLoading() throws Exception {
		Activity orders = openOrders();
		ApiServer server = Screen.server();
		int port = server.getPort();
		// With the server down, the reorder request fails at once.
		server.stop();
		try {
			Screen.click(orders, "Nyama Choma Place");
			assertTrue(Account.shows(orders, orders.getString(R.string.STRING_ERROR_OCCURRED)));
			// The indicator must be hidden again; Screen.idle counts a shown indicator as busy and
			// would otherwise wait its full time.
			assertEquals(View.GONE, orders.findViewById(R.id.loading_indicator_container).getVisibility());
		} finally {
			// The same port is reused so the URLs the app holds still reach the server in the next
			// test.
			Screen.restart(port);
		}
	}

	private static Activity openOrders() throws Exception {
		Activity home = Account.home("Kenya");
		Account.login(home, "peter@example.com", Account.PASSWORD);
		return Account.open(home, R.string.STRING_PROFILE_USER_MY_ORDERS_LABEL);
	}
}
