package com.global.foodpanda.android.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.global.foodpanda.android.WorldB;
import com.global.hellofood.android.Screen;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The address book (drawer item 5, once logged in): the customer's addresses listed, one edited, one added with the city and area pickers, one deleted. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

	@Test
	public void addressesListedEditedAddedDeleted() throws Exception {
		Activity home = WorldB.home("Kenya", null, "Enter address manually");
		AccountLoginTest.login(home, "grace@example.com", "secret123");
		WorldB.drawer(home, "Address book");
		Activity book = Screen.next(home);
		assertEquals(List.of("Address book", "Create address", "Choose your address", "Ngong Road 8"), Screen.texts(Screen.top(book)));

		Screen.click(book, "Ngong Road 8");
		RegistrationTest.field(book, "address_line1", "Ngong Road 10");
		Screen.click(book, "Save changes");
		assertEquals(List.of("Address book", "Create address", "Choose your address", "Ngong Road 10"), Screen.texts(Screen.top(book)));

		Screen.click(book, "Create address");
		Screen.click(book, "City");
		Screen.click(book, "Nairobi");
		Screen.click(book, "Kilimani");
		// the address page comes next; closing the picker keeps the area
		ShadowDialog.getLatestDialog().onBackPressed();
		Screen.idle(1000);
		RegistrationTest.field(book, "address_line1", "1 New Road");
		Screen.click(book, "Save changes");
		assertEquals(List.of("Address book", "Create address", "Choose your address", "Ngong Road 10", "1 New Road"), Screen.texts(Screen.top(book)));

		Screen.click(book, "1 New Road");
		Screen.click(book, "Delete address");
		assertEquals(List.of("Address book", "Create address", "Choose your address", "Ngong Road 10"), Screen.texts(Screen.top(book)));
	}
}
