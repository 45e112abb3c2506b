/*
 * Goes through registration country by country. Kenya registers without terms or an SMS code and
 * ends logged in. Indonesia adds a terms step and an SMS code. Colombia's first step checks
 * mandatory fields, passwords, email and reference code, one problem at a time. message taps
 * Continue, reads the dialog the first step shows and closes it, so each check can be tried in
 * turn on the same screen.
 */
package com.global.hellofood.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Registration: without terms and SMS code (Kenya), with both (Indonesia), and the checks of the first step. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Test
	public void registerWithoutTermsOrCodeLogsIn() throws Exception {
		Activity home = Account.home("Kenya");
		String email = Account.registerInKenya(home);
		Activity data = Account.open(home, R.string.STRING_USER_DATA_TITLE);
		// The data screen shows the registered email and name.
		assertTrue(Account.shows(data, email));
		assertTrue(Account.shows(data, "Mary"));
	}

	@Test
	public void secondRegistrationKeepsNothingOfTheFirst() throws Exception {
		Activity home = Account.home("Kenya");
		// The first registration gets an address line of its own; after logout, a second
		// registration with the defaults must not show that line among its addresses.
		Account.registerInKenya(home, "Blue gate");
		Screen.drawer(home, home.getString(R.string.STRING_LOGOUT));
		Account.registerInKenya(home);
		Activity addresses = Account.open(home, R.string.STRING_ADDRESSES_LABEL);
		String shown = Screen.texts(Screen.top(addresses)).toString();
		assertTrue(shown, shown.contains("Ngong Road 12"));
		assertFalse(shown, shown.contains("Blue gate"));
	}

	@Test
	public void registerWithTermsAndSmsCode() throws Exception {
		Activity home = Account.home("Indonesia");
		Activity login = Account.openLogin(home);
		Screen.click(login, "Register");
		Activity step1 = Screen.next(login);
		Account.fillStep1(step1, Account.email(), Account.PASSWORD, Account.PASSWORD);
		Screen.click(step1, step1.getString(R.string.STRING_CONTINUE));
		Activity step2 = Screen.next(step1);
		Account.pick(step2, "city", "Jakarta");
		Account.pick(step2, "area", "Central Jakarta");
		Account.pick(step2, "areas", "Menteng");
		Account.typeField(step2, "address_line1", "Jalan Sabang 3");
		Screen.click(step2, step2.getString(R.string.STRING_SAVE_AND_PROCEED));

		Activity terms = Screen.next(step2);
		// In Indonesia a terms screen comes between the address step and the code step.
		assertEquals(RegisterStep25Activity_SG.class, terms.getClass());
		Screen.click(terms, terms.getString(R.string.STRING_CONTINUE));

		Activity code = Screen.next(terms);
		// An invalid code shows an error that must be dismissed; the code the server last sent is
		// then accepted.
		Account.type(code, R.id.register_validation_code, "0000");
		code.findViewById(R.id.register_continuebutton3).performClick();
		Screen.idle(1500);
		assertTrue(Account.shows(code, code.getString(R.string.STRING_INVALID_VERIFICATION_CODE)));
		Screen.click(code, code.getString(R.string.STRING_OK));
		Account.type(code, R.id.register_validation_code, Screen.server().getLastVerificationCode());
		code.findViewById(R.id.register_continuebutton3).performClick();
		Screen.idle(1500);

		// The screens listed top down are destroyed back to home, which must show the profile
		// entry and no verify entry, so the new mobile counts as verified.
		Screen.returnTo(home, code, terms, step2, step1, login);
		assertTrue(Account.shows(home, home.getString(R.string.STRING_USER_DATA_TITLE)));
		assertFalse(Account.shows(home, home.getString(R.string.STRING_PROFILE_VERIFY_MOBILE_LABEL)));
	}

	@Test
	public void firstStepChecksFieldsEmailAndReferenceCode() throws Exception {
		Activity login = Account.openLogin(Account.home("Colombia"));
		Screen.click(login, "Register");
		Activity step1 = Screen.next(login);
		// An empty form is reported as having mandatory fields missing.
		assertTrue(message(step1).contains(step1.getString(R.string.STRING_IS_MANDATORY)));

		Account.fillStep1(step1, "mary@example.com", "abc", "abc");
		Account.type(step1, R.id.register_edit_refcode, "7654321098");
		// contains is used while the message may name more than one problem; once the passwords
		// match, equals shows that each email and code check reports a single problem.
		assertTrue(message(step1).contains(step1.getString(R.string.password_not_valid)));
		Account.type(step1, R.id.register_edit_password, Account.PASSWORD);
		assertTrue(message(step1).contains(step1.getString(R.string.STRING_ERROR_PASSWORDS_NOT_MATCH)));
		Account.type(step1, R.id.register_edit_repeatpassword, Account.PASSWORD);

		Account.type(step1, R.id.register_edit_email, "mary@example");
		assertEquals(step1.getString(R.string.STRING_ERROR_EMAIL_IS_INVALID), message(step1));
		Account.type(step1, R.id.register_edit_email, "ana@example.com");
		assertEquals(step1.getString(R.string.STRING_EMAIL_ALREADY_EXISTS), message(step1));
		Account.type(step1, R.id.register_edit_email, Account.email());
		Account.type(step1, R.id.register_edit_refcode, "12");
		assertEquals(step1.getString(R.string.STRING_REFERENCE_CODE_INVALID), message(step1));
		Account.type(step1, R.id.register_edit_refcode, "1020304050");
		assertEquals(step1.getString(R.string.STRING_REFCODE_ALREADY_EXISTS), message(step1));

		Account.type(step1, R.id.register_edit_refcode, "7654321098");
		// An email with a long top-level domain passes the check, and Continue reaches step two.
		Account.type(step1, R.id.register_edit_email, "mary@example.coffee");
		Screen.click(step1, step1.getString(R.string.STRING_CONTINUE));
		assertEquals(RegisterStep2Activity.class, Screen.next(step1).getClass());
	}

	/** Taps Continue on the first step and closes the message it shows; its text. */
	private static String message(Activity step1) {
		Screen.click(step1, step1.getString(R.string.STRING_CONTINUE));
		// The text is trimmed so the comparison ignores surrounding whitespace, and the dialog is
		// closed through its ok_button id rather than by text.
		String message = ((TextView) Screen.top(step1).findViewById(R.id.dialog_content)).getText().toString().trim();
		Screen.top(step1).findViewById(R.id.ok_button).performClick();
		return message;
	}
}
