/*
 * Exercises the profile screens opened from home. Edits to personal data must persist when the
 * screen is reopened. A password change is checked against the current password and then decides
 * the next login. A Colombian customer sees the reference code, and an unverified Indonesian
 * mobile is verified with the code the server last sent.
 */
package com.global.hellofood.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile: personal data, password change, mobile verification while unverified. */
@RunWith(RobolectricTestRunner.class)
public class CustomerProfileTest {

	@Test
	public void editNameAndChangePassword() throws Exception {
		Activity home = Account.home("Kenya");
		String email = Account.registerInKenya(home);
		Activity data = Account.open(home, R.string.STRING_USER_DATA_TITLE);
		Account.type(data, R.id.profile_edit_fname, "Grace");
		Screen.click(data, "Save");
		// Reopening the data screen shows that the name was saved, not only kept in the form.
		Screen.returnTo(home, data);
		data = Account.open(home, R.string.STRING_USER_DATA_TITLE);
		assertTrue(Account.shows(data, "Grace"));
		Screen.returnTo(home, data);

		Activity password = Account.open(home, R.string.STRING_PASS);
		// A wrong current password is rejected with a message that is dismissed with OK; the new
		// password fields keep their text for the retry.
		Account.type(password, R.id.reset_password_current_password, "wrong1");
		Account.type(password, R.id.reset_password_new_password_1, "newsecret");
		Account.type(password, R.id.reset_password_new_password_2, "newsecret");
		Screen.click(password, "Save password");
		assertTrue(Account.shows(password, "Your current password is not correct."));
		Screen.click(password, password.getString(R.string.STRING_OK));
		Account.type(password, R.id.reset_password_current_password, Account.PASSWORD);
		Screen.click(password, "Save password");
		Screen.returnTo(home, password);

		// After logout the old password must fail and the new one succeed, which shows that the
		// change reached the server.
		Screen.drawer(home, home.getString(R.string.STRING_LOGOUT));
		Activity login = Account.openLogin(home);
		Account.type(login, R.id.username_field, email);
		Account.type(login, R.id.password_field, Account.PASSWORD);
		Screen.click(login, "Log in");
		assertTrue(Account.shows(login, login.getString(R.string.STRING_ERROR_LOGIN)));
		Screen.click(login, login.getString(R.string.STRING_OK));
		Account.type(login, R.id.password_field, "newsecret");
		Screen.click(login, "Log in");
		Screen.returnTo(home, login);
		assertTrue(Account.shows(home, home.getString(R.string.STRING_USER_DATA_TITLE)));
	}

	@Test
	public void personalDataInColombiaShowsReferenceCode() throws Exception {
		Activity home = Account.home("Colombia");
		Account.login(home, "ana@example.com", Account.PASSWORD);
		Activity data = Account.open(home, R.string.STRING_USER_DATA_TITLE);
		// This is the same code that RegisterTest finds already taken at registration.
		assertTrue(Account.shows(data, "1020304050"));
	}

	@Test
	public void unverifiedMobileIsVerifiedFromProfile() throws Exception {
		Activity home = Account.home("Indonesia");
		Account.login(home, "siti@example.com", Account.PASSWORD);
		Activity code = Account.open(home, R.string.STRING_PROFILE_VERIFY_MOBILE_LABEL);
		assertEquals(RegisterStep3Activity_SG.class, code.getClass());
		Screen.click(code, "Resend the code");
		assertTrue(Account.shows(code, code.getString(R.string.register_resending_code)));
		Screen.click(code, code.getString(R.string.STRING_OK));
		// The server keeps the last code it sent, so the test types the real one.
		Account.type(code, R.id.register_validation_code, Screen.server().getLastVerificationCode());
		code.findViewById(R.id.register_continuebutton3).performClick();
		Screen.idle(1500);
		Screen.returnTo(home, code);
		// Once the mobile is verified, the verify entry disappears from home while the data entry
		// of a logged-in customer stays.
		assertFalse(Account.shows(home, home.getString(R.string.STRING_PROFILE_VERIFY_MOBILE_LABEL)));
		assertTrue(Account.shows(home, home.getString(R.string.STRING_USER_DATA_TITLE)));
	}
}
