/*
 * Shared steps for the homepage search tests. They launch the app and choose a country and
 * language, scroll a list to bring an entry into view, read a form field, type into or press Go in
 * a text field, and read the restaurant list's rows. Each action is followed by Screen.idle, so
 * the app's answer arrives before the next step reads the screen.
 */
package com.global.hellofood.android.fragments.homepage;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.global.hellofood.android.R;
import com.global.hellofood.android.Screen;

import java.util.ArrayList;
import java.util.List;


/** Steps of the search screens shared by the search tests: choose a country, type, read the restaurant list. */
final class Search {

	private Search() {
	}

	/**
	 * Launches the app as a fresh process would (no country chosen in memory) and picks the country
	 * (and the language, when one is given) as a user does.
	 */
	static Activity start(String country, String language) throws Exception {
		Activity activity = Screen.launch();
		choose(activity, country, language);
		return activity;
	}

	static void choose(Activity activity, String country, String language) {
		// The country list may already be open. The country field is tapped only when the
		// country's text is not found under the top view.
		if (Screen.find(Screen.top(activity), country) == null) {
			activity.findViewById(R.id.countryContainer).performClick();
			Screen.idle(300);
		}
		// Entries further down the list may not be laid out yet. Scrolling first lets the click
		// find them.
		scrollTo(activity, country);
		Screen.click(activity, country);
		Screen.click(activity, "OK");
		Screen.idle(1500);
		// Pass null as the language when no language dialog is to be answered.
		if (language != null) {
			Screen.click(activity, language);
			Screen.click(activity, "OK");
		}
		// This check makes a failed choice fail here, naming the expected country.
		assertEquals(country, field(activity, R.id.countryContainer));
	}

	/** Scrolls the list on top down to its end when the text is not in view, as a user does. */
	static void scrollTo(Activity activity, String text) {
		if (Screen.find(Screen.top(activity), text) == null) {
			ListView list = list(Screen.top(activity));
			if (list != null) {
				// Selecting the last position scrolls the list to its end. With an empty adapter
				// the position passed is -1.
				list.setSelection(list.getAdapter().getCount() - 1);
				Screen.idle(300);
			}
		}
	}

	/**
	 * Depth-first search. It returns the view itself if it is a ListView, otherwise the first
	 * ListView found among its children in order. It returns null when there is none or the view
	 * is not a group.
	 */
	private static ListView list(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = list(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The text of the field in the given container of the shown form. */
	static String field(Activity activity, int container) {
		// The container is a form row holding a fieldTextView. For example, field(activity,
		// R.id.countryContainer) gives the chosen country's name.
		return ((TextView) activity.findViewById(container).findViewById(R.id.fieldTextView)).getText().toString();
	}

	/** Types into the field as a user does, then lets the app answer. */
	static void type(Activity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
		// Screen.idle(1500) gives the app's reaction to the new text time to finish before the
		// next step.
		Screen.idle(1500);
	}

	/** Presses the keyboard's action key (Go) in the field. */
	static void go(Activity activity, int field) {
		((EditText) activity.findViewById(field)).onEditorAction(EditorInfo.IME_ACTION_GO);
		Screen.idle(1500);
	}

	/** The rows of the restaurant list as shown: group headers and restaurant titles. */
	static List<String> restaurants(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.restaurant_list_container);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The adapter builds each row with no recycled view, so rows that are not on screen
			// are read too.
			View row = list.getAdapter().getView(i, null, list);
			TextView title = (TextView) row.findViewById(R.id.restaurant_header_title_textview);
			// A row is a restaurant title, a group header or the reorder button. Its text comes
			// from the first of these ids that is found.
			if (title == null) {
				title = (TextView) row.findViewById(R.id.restaurant_headers);
			}
			if (title == null) {
				title = (TextView) row.findViewById(R.id.button_reorder);
			}
			rows.add(title.getText().toString());
		}
		return rows;
	}
}
