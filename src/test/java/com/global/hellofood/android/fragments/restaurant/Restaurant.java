/*
 * Holds the navigation steps that the restaurant tests share, and the readers they check against.
 * Each entry point runs launch, then country, then a wait for the country's form, then a postcode
 * search or an area choice, and finally a tap on a restaurant. It returns the activity the last
 * tap started, so callers must carry on with the returned activity. The readers turn list adapters
 * and view trees into plain string lists. choose and titleMenu tap, idle so the popup can open,
 * and then tap by text.
 */
package com.global.hellofood.android.fragments.restaurant;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.global.hellofood.android.R;
import com.global.hellofood.android.Screen;

import java.util.ArrayList;
import java.util.List;

/** Steps shared by the restaurant tests: reach a restaurant from the restaurant list, read its lists, pick options. */
final class Restaurant {

	private Restaurant() {
	}

	/** Starts the app, chooses the United Kingdom and searches the postcode: the restaurant list shows. */
	static Activity searchUk(String postcode) throws Exception {
		// The form view waited for is the search field, so the postcode is only entered once the
		// field is on screen.
		return searchUk(start("United Kingdom", R.id.search_field), postcode);
	}

	/** Searches the postcode on the shown United Kingdom search form. */
	static Activity searchUk(Activity home, String postcode) throws Exception {
		waitFor(home, R.id.search_field);
		((EditText) home.findViewById(R.id.search_field)).setText(postcode);
		Screen.click(home, "Search");
		// The long idle gives the search time to answer before the caller reads the restaurant
		// list.
		Screen.idle(1500);
		return home;
	}

	/** Taps the restaurant in the shown list: its menu screen opens. */
	static Activity open(Activity home, String restaurant) throws Exception {
		Screen.click(home, restaurant);
		// Returns the activity the tap started, not home.
		return Screen.next(home);
	}

	static Activity openUk(String postcode, String restaurant) throws Exception {
		return open(searchUk(postcode), restaurant);
	}

	/** Kenya: city Nairobi, area Westlands, then the restaurant. */
	static Activity openKenya(String restaurant) throws Exception {
		return open(kenya(), restaurant);
	}

	/** Kenya: city Nairobi, area Westlands: the restaurant list shows. */
	static Activity kenya() throws Exception {
		// Kenya's form is the locations container rather than a postcode field.
		Activity home = start("Kenya", R.id.locationsContainer);
		Screen.click(home, "City");
		Screen.click(home, "Nairobi");
		Screen.click(home, "OK");
		Screen.click(home, "Location");
		Activity areas = Screen.next(home);
		Screen.click(areas, "Westlands");
		// The area screen is closed and home resumed, and home then shows the restaurant list.
		Screen.returnTo(home, areas);
		return home;
	}

	/** Starts the app and chooses the country. */
	private static Activity start(String country, int formView) throws Exception {
		Activity home = Screen.launch();
		Screen.chooseCountry(home, country);
		waitFor(home, formView);
		return home;
	}

	/** Lets the app answer until the view shows (the first start of a run is slow). */
	private static void waitFor(Activity activity, int id) {
		// This makes at most 50 rounds of 200 ms, 10 s of idling in all. It stops early once the
		// view exists and is shown. If it never shows, the method returns quietly and the caller's
		// next step fails instead.
		for (int i = 0; i < 50 && (activity.findViewById(id) == null || !activity.findViewById(id).isShown()); i++) {
			Screen.idle(200);
		}
	}

	/** The texts of every row of the list with the given id, also the rows scrolled out of sight. */
	static List<List<String>> rows(Activity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter with no recycled view, so rows that were
			// never laid out on screen are read too.
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	/** The first text of each row of the restaurant screen's list. */
	static List<String> titles(Activity activity) {
		List<String> titles = new ArrayList<String>();
		for (List<String> row : rows(activity, R.id.menuList)) {
			// An empty row keeps its place as an empty string, so indexes match the list's
			// positions.
			titles.add(row.isEmpty() ? "" : row.get(0));
		}
		return titles;
	}

	private static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// An invisible view hides its whole subtree, because its children are never visited.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		// Texts are trimmed and blank ones dropped. A view's own text comes before its children's,
		// depth first, so a row reads from top to bottom of its layout.
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
			out.add(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	/** Opens the drop-down of the action bar title and picks the entry. */
	static void titleMenu(Activity activity, String entry) {
		activity.findViewById(R.id.actionbar_title).performClick();
		// The drop-down needs a moment to open before its entry can be tapped.
		Screen.idle(300);
		Screen.click(activity, entry);
	}

	static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString();
	}

	static String cart(Activity activity) {
		return ((TextView) activity.findViewById(R.id.actionbar_cart)).getText().toString();
	}

	/** The options group number {@code index} of a product (in the left half, or the right one), whose add button opens its choices. */
	static View group(Activity product, int half, int index) {
		// index counts the direct children of the half's layout, so it assumes the option groups
		// are its children, in order.
		return ((ViewGroup) product.findViewById(half)).getChildAt(index);
	}

	/** Taps the group's add button, picks the item in the list that opens and confirms it. */
	static void choose(Activity product, int half, int index, String item) {
		// The add button opens the group's list, the idle lets it appear, and then the item is
		// tapped and confirmed with OK.
		group(product, half, index).findViewById(R.id.addAnotherButton).performClick();
		Screen.idle(300);
		Screen.click(product, item);
		Screen.click(product, "OK");
	}

	static String total(Activity product) {
		return ((TextView) product.findViewById(R.id.totalVal)).getText().toString();
	}
}
