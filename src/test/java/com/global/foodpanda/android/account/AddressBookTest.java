/*
 * Two Robolectric tests of the address book. The first logs in, opens the book from the drawer and
 * checks its list after an address line is edited, an address is created with the city and area
 * pickers, and that new one is deleted. The second fills a basket, goes to checkout, opens the
 * book from the delivery address button, picks another address and comes back. It then checks that
 * the picked address carries through to the order summary together with cash on delivery.
 */
package com.global.foodpanda.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.global.foodpanda.android.WorldB;
import com.global.foodpanda.android.activities.AddressBookActivity;
import com.global.foodpanda.android.checkout.BasketTest;
import com.global.hellofood.android.R;
import com.global.hellofood.android.Screen;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The address book (drawer item 5, once logged in): the customer's addresses listed, one edited,
 * one added with the city and area pickers, one deleted; opened from the checkout, it returns the
 * picked address.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

	@Test
	public void addressesListedEditedAddedDeleted() throws Exception {
		Activity home = WorldB.home("Kenya", null, "Enter address manually");
		AccountLoginTest.login(home, "grace@example.com", "secret123");
		WorldB.drawer(home, "Address book");
		Activity book = Screen.next(home);
		// The list starts with its header texts, followed by the customer's one saved address.
		assertEquals(List.of("Address book", "Create address", "Choose your address", "Ngong Road 8"), Screen.texts(Screen.top(book)));

		Screen.click(book, "Ngong Road 8");
		// Tapping an address opens it for editing, and the changed line replaces the old one in
		// the same place.
		RegistrationTest.field(book, "address_line1", "Ngong Road 10");
		Screen.click(book, "Save changes");
		assertEquals(List.of("Address book", "Create address", "Choose your address", "Ngong Road 10"), Screen.texts(Screen.top(book)));

		Screen.click(book, "Create address");
		// A new address starts with the placeholder "City"; picking a city and then an area fills
		// the form.
		Screen.click(book, "City");
		Screen.click(book, "Nairobi");
		Screen.click(book, "Kilimani");
		// the address page comes next; closing the picker keeps the area
		ShadowDialog.getLatestDialog().onBackPressed();
		Screen.idle(1000);
		RegistrationTest.field(book, "address_line1", "1 New Road");
		Screen.click(book, "Save changes");
		// The new address is appended after the existing one.
		assertEquals(List.of("Address book", "Create address", "Choose your address", "Ngong Road 10", "1 New Road"), Screen.texts(Screen.top(book)));

		Screen.click(book, "1 New Road");
		// An opened address offers Delete address, and deleting it leaves the list as it was
		// before the addition.
		Screen.click(book, "Delete address");
		assertEquals(List.of("Address book", "Create address", "Choose your address", "Ngong Road 10"), Screen.texts(Screen.top(book)));
	}

	/** Kenya's step-by-step basket: the address step opens the address book for the vendor; the address picked there is the order's. */
	@Test
	public void addressPickedInTheBookFromCheckout() throws Exception {
		// The basket helper returns the restaurant activity that the checkout steps run in.
		Activity restaurant = BasketTest.basket("Kenya", "Pizza Palace", "halima@example.com", "Cola", 6);
		Screen.click(restaurant, "Proceed to checkout");
		// Checkout first shows an address written as its line and area.
		assertTrue(Screen.texts(Screen.top(restaurant)).contains("Mpaka Road 3, Westlands"));
		// The delivery address button is clicked by its id, and the idle lets the book activity
		// start.
		Screen.top(restaurant).findViewById(R.id.buttonDeliveryAddress).performClick();
		Screen.idle(1500);
		Activity book = Screen.next(restaurant);
		assertEquals(AddressBookActivity.class, book.getClass());
		assertEquals(List.of("Delivery addresses", "Create address", "Choose your address", "Mpaka Road 3", "Woodvale Grove 12"), Screen.texts(Screen.top(book)));
		Screen.click(book, "Woodvale Grove 12");
		// returnTo hands the book's result back to the restaurant activity, which then shows the
		// picked address.
		Screen.returnTo(restaurant, book);
		assertTrue(Screen.texts(Screen.top(restaurant)).contains("Woodvale Grove 12, Westlands"));
		Screen.click(restaurant, "Select");
		Screen.click(restaurant, "Cash on delivery");
		Screen.click(restaurant, "Go to order summary");
		List<String> texts = Screen.texts(Screen.top(restaurant));
		// The texts go into the failure message, so a mismatch shows what was on screen.
		assertTrue(texts.toString(), texts.containsAll(List.of("Woodvale Grove 12, Westlands", "Cash on delivery", "Order now")));
	}
}
