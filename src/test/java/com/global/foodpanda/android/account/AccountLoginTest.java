/*
 * Robolectric tests of world B's login. login() opens the account page from the drawer, types the
 * e-mail and presses Log in, then types the password and presses Log in again. The first test
 * checks that a wrong password shows an error toast and stays logged out, that retyping the
 * password logs in, that the login survives a fresh launch, and that logging out brings back the
 * login page; the second logs in a customer of another country.
 */
package com.global.foodpanda.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.global.foodpanda.android.WorldB;
import com.global.hellofood.android.R;
import com.global.hellofood.android.Screen;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** World B's login on the account page (drawer "My account"): e-mail, then password; logout; the login kept over a relaunch. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

	/** Types into the shown field with the id. */
	static void type(Activity activity, int id, String text) {
		((EditText) Screen.top(activity).findViewById(id)).setText(text);
	}

	/** From home: the account page, the customer's e-mail, then the password; returns the texts shown then. */
	public static List<String> login(Activity home, String email, String password) {
		WorldB.drawer(home, "My account");
		// The e-mail goes first: the first Log in press brings up the password field, which the
		// second type call then finds.
		type(home, R.id.emailEditText, email);
		Screen.click(home, "Log in");
		type(home, R.id.editTextPassword, password);
		Screen.click(home, "Log in");
		return Screen.texts(Screen.top(home));
	}

	@Test
	public void customerLogsInStaysLoggedInOverRelaunchAndLogsOut() throws Exception {
		Activity home = WorldB.home("United Kingdom", null, "Enter address manually");
		// A wrong password leaves the page without Log out and shows the error toast checked next.
		assertFalse(login(home, "james@example.com", "wrong").contains("Log out"));
		assertEquals("The e-mail address or the password is wrong.", ShadowToast.getTextOfLatestToast());

		// The password field is still shown after the failure, so only the password is retyped.
		type(home, R.id.editTextPassword, "secret123");
		Screen.click(home, "Log in");
		assertTrue(Screen.texts(Screen.top(home)).containsAll(List.of("Log out", "James", "Smith")));

		// A fresh launch through the same launcher checks that the login was kept in stored
		// session state.
		home = Screen.next(Screen.launch("com.global.foodpanda."));
		assertTrue(WorldB.drawer(home, "My account").containsAll(List.of("Log out", "James", "Smith")));
		Screen.click(home, "Log out");
		assertTrue(Screen.texts(Screen.top(home)).contains("Log in with Facebook"));
	}

	@Test
	public void anotherCountrysCustomerLogsIn() throws Exception {
		Activity home = WorldB.home("Kenya", null, "Enter address manually");
		assertTrue(login(home, "peter@example.com", "secret123").containsAll(List.of("Log out", "Peter", "Otieno")));
	}
}
