/*
 * Registers new customers through two forms and checks the sessions that follow. On the account
 * page an unknown e-mail opens the registration form, while Kenya's voucher login prompt leads to
 * a register screen with its own city and area picker. Form fields are filled by field name
 * through field, which only touches shown fields. Login and typing by view id go through
 * AccountLoginTest. Each registration test checks the duplicate e-mail refusal and that the new
 * account can log out and back in with the same password; a one-click social login is checked too.
 */
package com.global.foodpanda.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.global.foodpanda.android.WorldB;
import com.global.foodpanda.android.checkout.BasketTest;
import com.global.foodpanda.android.custom.views.FormElementEditText;
import com.global.foodpanda.android.custom.views.account.BaseAccountView;
import com.global.hellofood.android.R;
import com.global.hellofood.android.Screen;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.SessionStorage;

/**
 * World B's registration on the account page (an unknown e-mail opens the form) and on the
 * login-or-register screen (RegisterFragment2, with an address), and the social login through the
 * Facebook stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	/** Types into the shown form field of that name. */
	static void field(Activity activity, String name, String text) {
		// Fields are matched by their field name, not their label. A hidden field with the same
		// name is skipped so only the visible form gets filled, and the first match wins.
		for (FormElementEditText field : BaseAccountView.findFields((ViewGroup) Screen.top(activity))) {
			if (field.isShown() && name.equals(field.getFieldName())) {
				field.setText(text);
				return;
			}
		}
		// Reaching this point means no shown field has that name, for example when the form never
		// opened.
		throw new AssertionError("No field " + name);
	}

	@Test
	public void newCustomerRegistersAndLogsInKnownEmailIsRefused() throws Exception {
		Activity home = WorldB.home("United Kingdom", null, "Enter address manually");
		WorldB.drawer(home, "My account");
		// With an unknown e-mail the form opens, and sending it logs the new customer in.
		register(home, "nora@example.com", null);
		assertTrue(Screen.texts(Screen.top(home)).containsAll(List.of("Log out", "nora@example.com", "Nora", "Newman")));
		Screen.click(home, "Log out");
		assertTrue(AccountLoginTest.login(home, "nora@example.com", "pass1234").containsAll(List.of("Log out", "Nora")));
		Screen.click(home, "Log out");

		// The page's e-mail is new so the form opens, but the form's e-mail field is then changed
		// to the one registered above, which the server refuses.
		register(home, "other@example.com", "nora@example.com");
		assertTrue(String.join(" ", Screen.texts(Screen.top(home))).contains("This email address is already registered."));
	}

	/** Enters the e-mail on the logged-out account page, then fills and sends the registration form that opens (changing the e-mail there when given). */
	private static void register(Activity home, String email, String changedEmail) {
		AccountLoginTest.type(home, R.id.emailEditText, email);
		// Clicking "Log in" with an e-mail that has no account is what opens the registration
		// form, so the password is typed only into that form.
		Screen.click(home, "Log in");
		if (changedEmail != null) {
			field(home, "email", changedEmail);
		}
		field(home, "first_name", "Nora");
		field(home, "last_name", "Newman");
		field(home, "mobile_number", "7700900555");
		AccountLoginTest.type(home, R.id.editTextPassword, "pass1234");
		Screen.click(home, "Register");
	}

	/**
	 * A guest asked to log in for a voucher in Kenya's basket picks "Register": a known e-mail is
	 * refused with the stand-in's message, a new one registers with an address picked by city and
	 * area, and the customer can log in again and finds the address in the address book.
	 */
	@Test
	public void newCustomerRegistersWithAddressFromTheLoginOrRegisterScreen() throws Exception {
		Activity home = WorldB.home("Kenya", null, "Enter address manually");
		Activity restaurant = BasketTest.restaurant(home, "Pizza Palace", 1);
		BasketTest.add("Cola", 6);
		restaurant.findViewById(R.id.greenButton).performClick();
		Screen.idle(3000);
		// Focusing the voucher field as a guest starts the login prompt instead of allowing entry.
		restaurant.findViewById(R.id.editTextVoucherCode).requestFocus();
		Screen.idle(1000);
		Activity prompt = Screen.next(restaurant);
		Screen.click(prompt, "Log in");
		Activity choice = Screen.next(prompt);
		Screen.click(choice, "Register");
		Activity register = Screen.next(choice);
		field(register, "email", "peter@example.com");
		field(register, "first_name", "Rose");
		field(register, "last_name", "Wambui");
		field(register, "mobile_number", "799000111");
		AccountLoginTest.type(register, R.id.editTextPassword, "pass1234");
		AccountLoginTest.type(register, R.id.editTextConfirmPassword, "pass1234");
		Screen.click(register, "City");
		Screen.click(register, "Nairobi");
		Screen.click(register, "Kilimani");
		// Closes the area picker dialog once city and area are chosen; the address line is filled
		// only after the dialog is gone.
		ShadowDialog.getLatestDialog().onBackPressed();
		Screen.idle(1000);
		field(register, "address_line1", "5 Argwings Kodhek Road");
		Screen.top(register).findViewById(R.id.buttonRegister).performClick();
		Screen.idle(3000);
		// The first e-mail is refused as already registered, the toast carries the server's
		// message, and no session begins.
		assertEquals("A customer with this e-mail address is already registered.", ShadowToast.getTextOfLatestToast());
		assertFalse(SessionStorage.isLoggedIn());

		// Only the e-mail changes; every other field keeps what was typed for the refused attempt.
		field(register, "email", "rose@example.com");
		Screen.top(register).findViewById(R.id.buttonRegister).performClick();
		Screen.idle(3000);
		// Success finishes the register screen. The screens below it are then unwound by hand,
		// each one finished and returned to, so that home's drawer shows the new session.
		assertTrue(register.isFinishing());
		Screen.returnTo(choice, register);
		choice.finish();
		Screen.returnTo(restaurant, choice, prompt);
		restaurant.finish();
		Screen.returnTo(home, restaurant);
		assertTrue(WorldB.drawer(home, "My account").containsAll(List.of("Log out", "Rose", "Wambui")));
		Screen.click(home, "Log out");
		assertTrue(AccountLoginTest.login(home, "rose@example.com", "pass1234").containsAll(List.of("Log out", "Rose")));
		WorldB.drawer(home, "Address book");
		// The address book opens as a new activity, and the address line entered at registration
		// is listed there.
		assertTrue(Screen.texts(Screen.top(Screen.next(home))).contains("5 Argwings Kodhek Road"));
	}

	@Test
	public void facebookLoginLogsTheCustomerIn() throws Exception {
		Activity home = WorldB.home("United Kingdom", null, "Enter address manually");
		WorldB.drawer(home, "My account");
		Screen.click(home, "Log in with Facebook");
		// One click logs the customer in with no form, and the account comes back as James Smith.
		assertTrue(Screen.texts(Screen.top(home)).containsAll(List.of("Log out", "James", "Smith")));
	}
}
