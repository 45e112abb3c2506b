/*
 * Helpers for UK cart tests. home waits for the search field; restaurant and product go from the
 * postcode search to a product's variation; choose and add pick options and put the line in the
 * cart. A separate path, post and lastOrder, calls the country's server over HTTP. It uses the
 * session and customer tokens BaseApiCaller currently holds, so the server sees the same session
 * as the app. text reads any TextView by id.
 */
package com.global.hellofood.android;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.framework.Config;

/** Steps of a customer filling the cart in the United Kingdom: restaurant list, restaurant, product, options, cart. */
final class Cart {

	private Cart() {
	}

	/** Starts the app with an empty cart, chooses the United Kingdom and searches the postcode EC1R 1UL. */
	static Activity home() throws Exception {
		Activity home = Account.home("United Kingdom");
		// Polls at most 50 times, 200 ms each, for the search field. If the field never appears,
		// home is returned anyway, and restaurant then fails when it types into the missing field.
		for (int i = 0; i < 50 && home.findViewById(R.id.search_field) == null; i++) {
			Screen.idle(200);
		}
		return home;
	}

	/** Searches the postcode on the home screen and opens the restaurant from the list. */
	static Activity restaurant(Activity home, String restaurant) throws Exception {
		((EditText) home.findViewById(R.id.search_field)).setText("EC1R 1UL");
		Screen.click(home, "Search");
		Screen.click(home, restaurant);
		return Screen.next(home);
	}

	/** Opens the product and picks its variation: its options (if any) show. */
	static Activity product(Activity restaurant, String product, String variation) throws Exception {
		Screen.click(restaurant, product);
		Activity screen = Screen.next(restaurant);
		Screen.click(screen, variation);
		return screen;
	}

	/** Picks an item of the options group number {@code index} (of the left half, or the right one). */
	static void choose(Activity product, int half, int index, String item) {
		((ViewGroup) product.findViewById(half)).getChildAt(index).findViewById(R.id.addAnotherButton).performClick();
		// half is the id of the left or right options layout. The group's add button opens a list,
		// which gets 300 ms before the item and OK are tapped.
		Screen.idle(300);
		Screen.click(product, item);
		Screen.click(product, "OK");
	}

	/** Adds the product with its options to the cart and goes back to the restaurant. */
	static void add(Activity restaurant, Activity product) {
		Screen.click(product, "add");
		Screen.returnTo(restaurant, product);
	}

	/** Taps the cart in the action bar: the cart opens. */
	static Activity open(Activity from) throws Exception {
		from.findViewById(R.id.actionbar_cart).performClick();
		Screen.idle(300);
		return Screen.next(from);
	}

	/**
	 * Calls the server stand-in of the chosen country directly, with the app's session and customer
	 * tokens (as another device of the same customer would), and returns its "data".
	 */
	static Object post(String call, String... keysAndValues) throws Exception {
		// The tokens go in unencoded. Each following pair adds a raw key and a UTF-8 URL-encoded
		// value, so an odd number of keysAndValues throws at the missing value.
		StringBuilder body = new StringBuilder("session_token=" + BaseApiCaller.sessionToken + "&customer_token=" + BaseApiCaller.customerToken);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			body.append('&').append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		// The call path is appended to the country's base URL. Setting doOutput and writing a body
		// makes HttpURLConnection send a POST.
		HttpURLConnection connection = (HttpURLConnection) new java.net.URL(Uri.withAppendedPath(Uri.parse(Config.COUNTRY_URL), call).toString()).openConnection();
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// The \A delimiter makes next() return the whole reply as one token.
		Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
		JSONObject reply = new JSONObject(in.next());
		in.close();
		// Callers cast data to the type the call answers with, such as a JSONArray for
		// order/search.
		return reply.get("data");
	}

	/** The customer's newest order at the restaurant, as the server stored it. */
	static JSONObject lastOrder(String vendorCode) throws Exception {
		JSONArray vendors = (JSONArray) post("order/search");
		for (int i = 0; i < vendors.length(); i++) {
			if (vendors.getJSONObject(i).getString("vendor_code").equals(vendorCode)) {
				// The vendor's first order is taken as the newest, and its code fetches the full
				// order, whose data is an array of one. If no vendor matches, the method returns
				// null.
				String code = vendors.getJSONObject(i).getJSONArray("orders").getJSONObject(0).getString("code");
				return ((JSONArray) post("order/get", "order_code", code)).getJSONObject(0);
			}
		}
		return null;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
