/*
 * Drives the app through a customer's account steps: starting with a chosen country, logging in
 * from the drawer's Profile row, and a two-step registration in Kenya. Helpers return either the
 * next activity or home after closing the screens they opened, so callers keep working from home.
 * email and mobile derive their values from System.nanoTime and the shared counter sCount. This
 * lets tests in one process register more than once.
 */
package com.global.hellofood.android;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;


/** Steps a customer takes on the way to the profile screens, as in the app. */
final class Account {

	static final String PASSWORD = "secret123";

	/**
	 * Counts calls to email and mobile together. The increment keeps two calls within the same
	 * nanoTime tick apart.
	 */
	private static int sCount;

	private Account() {
	}

	/** Starts the app and chooses the country (and English where a language is asked). */
	static Activity home(String country) throws Exception {
		Activity home = Screen.launch();
		Screen.chooseCountry(home, country);
		// The language choice appears only for some countries. find returns null when no English
		// entry is on top, and then nothing is tapped.
		if (Screen.find(Screen.top(home), "English") != null) {
			Screen.click(home, "English");
			Screen.click(home, "OK");
		}
		Screen.idle(1000);
		return home;
	}

	/** A new e-mail address on each call. */
	static String email() {
		return "user" + System.nanoTime() + "-" + (++sCount) + "@example.com";
	}

	/** A new mobile number on each call. */
	static String mobile() {
		// Gives a nine-digit number from 700000000 to 799999998: the sum is reduced modulo
		// 99999999 and added to the base. Unlike email, two calls can yield the same number.
		return String.valueOf(700000000L + (System.nanoTime() + ++sCount) % 99999999L);
	}

	/** Opens Profile from the drawer; without a logged-in customer that shows the login screen. */
	static Activity openLogin(Activity home) throws Exception {
		// The drawer row is looked up by the string resource's text, so the lookup follows the
		// app's current language.
		Screen.drawer(home, home.getString(R.string.STRING_INITIAL_TAB2));
		return Screen.next(home);
	}

	/** Logs in from the drawer's Profile row and comes back to the profile menu. */
	static void login(Activity home, String email, String password) throws Exception {
		Activity login = openLogin(home);
		type(login, R.id.username_field, email);
		type(login, R.id.password_field, password);
		Screen.click(login, "Log in");
		Screen.returnTo(home, login);
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Types into the address form row of the given field name. */
	static void typeField(Activity activity, String name, String text) {
		((TextView) activity.getWindow().getDecorView().findViewWithTag(name)).setText(text);
	}

	/** Taps the address form row of the given field name and picks the entry in the list shown. */
	static void pick(Activity activity, String name, String entry) {
		// Form rows are found by their view tag, which is the field name. The idle lets the list
		// appear before the entry and OK are tapped.
		activity.getWindow().getDecorView().findViewWithTag(name).performClick();
		Screen.idle(300);
		Screen.click(activity, entry);
		Screen.click(activity, "OK");
	}

	/** Taps the action bar button with the given description. */
	static void action(Activity activity, int description) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(description),
				View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		// The first view whose content description matches is clicked. If none matches, get(0)
		// throws IndexOutOfBoundsException.
		found.get(0).performClick();
		Screen.idle(1500);
	}

	/** Fills in registration step 1 (name, mobile, e-mail, password twice) without continuing. */
	static void fillStep1(Activity step1, String email, String password, String repeat) {
		type(step1, R.id.register_edit_fname, "Mary");
		type(step1, R.id.register_edit_lname, "Wambui");
		// Each fill takes a new number from mobile(), independent of the e-mail passed in.
		type(step1, R.id.register_edit_mobile, mobile());
		type(step1, R.id.register_edit_email, email);
		type(step1, R.id.register_edit_password, password);
		type(step1, R.id.register_edit_repeatpassword, repeat);
	}

	/** Registers a new customer in Kenya (no terms, no SMS code) from the login screen; back at the profile menu. */
	static String registerInKenya(Activity home) throws Exception {
		// Null directions leave the rider field untouched.
		return registerInKenya(home, null);
	}

	/** The same, with directions for the rider when given. */
	static String registerInKenya(Activity home, String directions) throws Exception {
		Activity login = openLogin(home);
		Screen.click(login, "Register");
		Activity step1 = Screen.next(login);
		String email = email();
		fillStep1(step1, email, PASSWORD, PASSWORD);
		Screen.click(step1, step1.getString(R.string.STRING_CONTINUE));
		Activity step2 = Screen.next(step1);
		pick(step2, "city", "Nairobi");
		pick(step2, "areas", "Kilimani");
		typeField(step2, "address_line1", "Ngong Road 12");
		if (directions != null) {
			typeField(step2, "address_other", directions);
		}
		Screen.click(step2, step2.getString(R.string.STRING_SAVE_AND_PROCEED));
		// The screens opened since home are passed newest first.
		Screen.returnTo(home, step2, step1, login);
		return email;
	}

	/** Opens a row of the profile menu. */
	static Activity open(Activity home, int row) throws Exception {
		Screen.click(home, home.getString(row));
		return Screen.next(home);
	}

	static boolean shows(Activity activity, String text) {
		return Screen.find(Screen.top(activity), text) != null;
	}
}
