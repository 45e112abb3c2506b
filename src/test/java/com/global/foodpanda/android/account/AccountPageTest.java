/*
 * Takes a logged-in customer through the account page. An emptied first name is refused, with no
 * confirmation toast, while a changed one is saved and survives a relaunch. The payment methods
 * page lists two saved cards, each with an "x" delete button; deleting the first card drops it,
 * and a card added through PaymentTest.pay is appended after the remaining one.
 */
package com.global.foodpanda.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.global.foodpanda.android.WorldB;
import com.global.foodpanda.android.checkout.PaymentTest;
import com.global.hellofood.android.Screen;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The account page when logged in: the profile edited (not with a required field empty) and kept over a relaunch, the saved cards listed, one deleted and one added. */
@RunWith(RobolectricTestRunner.class)
public class AccountPageTest {

	@Test
	public void profileEditedAndKeptSavedCardsListedDeletedAndAdded() throws Exception {
		Activity home = WorldB.home("Kenya", null, "Enter address manually");
		AccountLoginTest.login(home, "grace@example.com", "secret123");
		Screen.click(home, "Edit");
		// A required field left empty must not save, so the "Changes saved" toast has to be
		// absent.
		RegistrationTest.field(home, "first_name", "");
		Screen.click(home, "Save changes");
		assertNotEquals("Changes saved", ShadowToast.getTextOfLatestToast());
		Screen.click(home, "Edit");
		RegistrationTest.field(home, "first_name", "Gracie");
		Screen.click(home, "Save changes");
		assertEquals("Changes saved", ShadowToast.getTextOfLatestToast());

		home = Screen.next(Screen.launch("com.global.foodpanda."));
		assertTrue(WorldB.drawer(home, "My account").containsAll(List.of("Gracie", "Wanjiku", "Edit")));
		Screen.click(home, "Payment methods");
		Activity cards = Screen.next(home);
		assertEquals(List.of("Payment methods", "visa 1881", "x", "mastercard 5100", "x", "Add a new card"), Screen.texts(Screen.top(cards)));
		// The first "x" belongs to the card listed first, as the next list shows.
		Screen.click(cards, "x");
		assertEquals(List.of("Payment methods", "mastercard 5100", "x", "Add a new card"), Screen.texts(Screen.top(cards)));

		Screen.click(cards, "Add a new card");
		// The new card shows under its brand and last four digits, after the card that remained.
		PaymentTest.pay(cards, "5555 5555 5555 4444", "737");
		assertEquals(List.of("Payment methods", "mastercard 5100", "x", "mastercard 4444", "x", "Add a new card"), Screen.texts(Screen.top(cards)));
	}
}
