/*
 * Covers logging in and out and the forgotten-password dialog. Screen.launch starts the app again
 * with its statics reset, so only what the app saved can keep the customer logged in; the profile
 * tab must then open without starting the login screen. requestPassword goes through the dialog
 * for an unknown and for a known email and returns the message shown each time.
 */
package com.global.hellofood.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logging in (the password goes out as MD5), staying logged in across a restart, logging out, a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void loginLastsAcrossRestartUntilLogout() throws Exception {
		Activity home = Account.home("Kenya");
		Account.login(home, "peter@example.com", Account.PASSWORD);
		assertTrue(Account.shows(home, home.getString(R.string.STRING_USER_DATA_TITLE)));

		// the app starts again: the saved customer is fetched back, no login is asked
		Activity again = Screen.launch();
		Screen.drawer(again, again.getString(R.string.STRING_INITIAL_TAB2));
		// peek leaves the list as it is; null means the profile tab started no login screen.
		assertNull(shadowOf(again).peekNextStartedActivity());
		assertTrue(Account.shows(again, again.getString(R.string.STRING_USER_DATA_TITLE)));

		Screen.drawer(again, again.getString(R.string.STRING_LOGOUT));
		assertFalse(Account.shows(again, again.getString(R.string.STRING_USER_DATA_TITLE)));
		// After logout, the login entry opens LoginActivity again.
		assertEquals(LoginActivity.class, Account.openLogin(again).getClass());
	}

	@Test
	public void forgottenPasswordIsSentOnlyToKnownEmail() throws Exception {
		Activity login = Account.openLogin(Account.home("Kenya"));
		assertEquals("There is no customer with this e-mail address.", requestPassword(login, "nobody@example.com"));
		assertEquals(login.getString(R.string.STRING_SENDING_RECOVERY_EMAIL), requestPassword(login, "peter@example.com"));
	}

	/** Asks for a new password from the login screen; the message shown afterwards. */
	private static String requestPassword(Activity login, String email) {
		login.findViewById(R.id.request_password_button).performClick();
		Screen.idle(300);
		((TextView) Screen.top(login).findViewById(R.id.email_field)).setText(email);
		Screen.click(login, login.getString(R.string.STRING_OK));
		// The message is read while the result dialog is on top; the second OK closes it, so the
		// next call starts from the login screen.
		String message = ((TextView) Screen.top(login).findViewById(R.id.dialog_content)).getText().toString();
		Screen.click(login, login.getString(R.string.STRING_OK));
		return message;
	}
}
