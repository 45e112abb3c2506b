// Stand-in for the Google Analytics v3 hit builder (com.google.analytics.tracking.android.MapBuilder):
// builds the parameter map of a hit (app view, event, transaction, item, campaign values).
package com.google.analytics.tracking.android;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

	private final Map<String, String> mMap = new HashMap<String, String>();

	public MapBuilder() {
	}

	public static MapBuilder createAppView() {
		return new MapBuilder().set("&t", "appview");
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action)
				.set("&el", label).set("&ev", value == null ? null : Long.toString(value));
	}

	public static MapBuilder createTransaction(String transactionId, String affiliation, Double revenue,
			Double tax, Double shipping, String currencyCode) {
		return new MapBuilder().set("&t", "transaction").set("&ti", transactionId).set("&ta", affiliation)
				.set("&tr", toText(revenue)).set("&tt", toText(tax)).set("&ts", toText(shipping))
				.set("&cu", currencyCode);
	}

	public static MapBuilder createItem(String transactionId, String name, String sku, String category,
			Double price, Long quantity, String currencyCode) {
		return new MapBuilder().set("&t", "item").set("&ti", transactionId).set("&in", name)
				.set("&ic", sku).set("&iv", category).set("&ip", toText(price))
				.set("&iq", quantity == null ? null : Long.toString(quantity)).set("&cu", currencyCode);
	}

	private static String toText(Double value) {
		return value == null ? null : Double.toString(value);
	}

	/**
	 * A null value leaves the key out of the hit.
	 */
	public MapBuilder set(String key, String value) {
		if (value == null) {
			mMap.remove(key);
		} else {
			mMap.put(key, value);
		}
		return this;
	}

	public MapBuilder setAll(Map<String, String> params) {
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				set(entry.getKey(), entry.getValue());
			}
		}
		return this;
	}

	/**
	 * Reads the utm_ campaign parameters of a URL or a bare query string (such as an install
	 * referrer) into the campaign fields.
	 */
	public MapBuilder setCampaignParamsFromUrl(String url) {
		if (url == null) {
			return this;
		}
		String query = url.indexOf('?') >= 0 ? url.substring(url.indexOf('?') + 1) : url;
		Uri uri = Uri.parse("http://campaign/?" + query);
		set("&cn", uri.getQueryParameter("utm_campaign"));
		set("&cm", uri.getQueryParameter("utm_medium"));
		set("&cs", uri.getQueryParameter("utm_source"));
		set("&ck", uri.getQueryParameter("utm_term"));
		set("&cc", uri.getQueryParameter("utm_content"));
		set("&ci", uri.getQueryParameter("utm_id"));
		return this;
	}

	public String get(String key) {
		return mMap.get(key);
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(mMap);
	}
}
