package com.global.foodpanda.android.account;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.global.foodpanda.android.WorldB;
import com.global.foodpanda.android.custom.views.FormElementEditText;
import com.global.foodpanda.android.custom.views.account.BaseAccountView;
import com.global.hellofood.android.R;
import com.global.hellofood.android.Screen;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** World B's registration on the account page (an unknown e-mail opens the form), and the social login through the Facebook stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	/** Types into the shown form field of that name. */
	static void field(Activity activity, String name, String text) {
		for (FormElementEditText field : BaseAccountView.findFields((ViewGroup) Screen.top(activity))) {
			if (field.isShown() && name.equals(field.getFieldName())) {
				field.setText(text);
				return;
			}
		}
		throw new AssertionError("No field " + name);
	}

	@Test
	public void newCustomerRegistersAndLogsInKnownEmailIsRefused() throws Exception {
		Activity home = WorldB.home("United Kingdom", null, "Enter address manually");
		WorldB.drawer(home, "My account");
		register(home, "nora@example.com", null);
		assertTrue(Screen.texts(Screen.top(home)).containsAll(List.of("Log out", "nora@example.com", "Nora", "Newman")));
		Screen.click(home, "Log out");
		assertTrue(AccountLoginTest.login(home, "nora@example.com", "pass1234").containsAll(List.of("Log out", "Nora")));
		Screen.click(home, "Log out");

		register(home, "other@example.com", "nora@example.com");
		assertTrue(String.join(" ", Screen.texts(Screen.top(home))).contains("This email address is already registered."));
	}

	/** Enters the e-mail on the logged-out account page, then fills and sends the registration form that opens (changing the e-mail there when given). */
	private static void register(Activity home, String email, String changedEmail) {
		AccountLoginTest.type(home, R.id.emailEditText, email);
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

	@Test
	public void facebookLoginLogsTheCustomerIn() throws Exception {
		Activity home = WorldB.home("United Kingdom", null, "Enter address manually");
		WorldB.drawer(home, "My account");
		Screen.click(home, "Log in with Facebook");
		assertTrue(Screen.texts(Screen.top(home)).containsAll(List.of("Log out", "James", "Smith")));
	}
}
