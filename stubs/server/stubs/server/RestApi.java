// Stand-in for the later app generation's REST API (world B: OAuth tokens, configuration, translations, cities and areas, vendors, deals, help pages, the update, credit-card and push-voucher files; the customer calls are RestAccount's), answered on ApiServer's HTTP server from the same data.json with a {"status_code", "data"} envelope.
package stubs.server;

import java.io.IOException;
import java.io.OutputStream;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

class RestApi {

	static final String UPDATE_PATH = "uploads/update.json";
	static final String CREDIT_CARDS_PATH = "uploads/creditcards.json";
	static final String VOUCHER_PATH = "uploads/voucher.json";
	static final String GOOGLE_REVOKE_PATH = "o/oauth2/revoke";
	private static final String CALLS = "oauth2/token|configuration|translations|cities|areas/geocoding(_reverse)?|addresses/(geocoding(_reverse)?|extended_details)|vendors|vendors/metadata|discounts|cms|" + RestAccount.CALLS + "|" + RestVendors.CALLS;
	private static final long TOKEN_SECONDS = 3600;

	/** A refused call: HTTP status, the exception type the app looks at, and the message it shows. */
	static class Refused extends Exception {
		final int mStatus;
		final String mType;

		Refused(int status, String type, String message) {
			super(message);
			mStatus = status;
			mType = type;
		}
	}

	/** An issued access token: its country, the customer of a password grant (null for client credentials), its expiry. */
	static final class Token {
		final Country country;
		final JSONObject customer;
		final long expires;
		final String access = UUID.randomUUID().toString().replace("-", "");

		Token(Country country, JSONObject customer) {
			this.country = country;
			this.customer = customer;
			this.expires = System.currentTimeMillis() + TOKEN_SECONDS * 1000;
		}
	}

	private final Object mLock;
	private final JSONObject mData;
	private final Map<String, Country> mCountries;
	private final Map<String, Token> mTokens = new HashMap<String, Token>();
	private final RestAreas mAreas = new RestAreas();
	final RestAccount mAccount;
	private final RestOrders mOrders;
	private final RestPayments mPayments;

	RestApi(Object lock, JSONObject data, Map<String, Country> countries) {
		mLock = lock;
		mData = data;
		mCountries = countries;
		mAccount = new RestAccount(this, data);
		mOrders = new RestOrders(this, data, countries);
		mPayments = new RestPayments(data);
	}

	/** Whether the country list's brand parameter names the country's brand (or a later name of it). */
	boolean brandMatches(String brand, Country c) throws Exception {
		JSONObject aliases = mData.optJSONObject("brand_aliases");
		String aliased = aliases != null ? aliases.optString(brand, brand) : brand;
		return brand.length() == 0 || aliased.equalsIgnoreCase(c.mData.optString("brand"));
	}

	/** The shared country list entry with world B's fields added to world A's. */
	JSONObject country(Country c, JSONObject o) throws Exception {
		return o.put("name", c.mData.getString("title")).put("dial_code", c.mConfig.optString("country_code_mobile"))
				.put("terms_required", c.mConfig.optBoolean("show_terms_checkbox")).put("terms_checked_by_default", false);
	}

	/** Answers the request when its path is one of world B's; false leaves it to world A's calls. */
	boolean handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/").replaceAll("^/|/$", "");
		int slash = path.indexOf('/');
		Country c = slash < 0 ? null : mCountries.get(path.substring(0, slash).toUpperCase(Locale.US));
		String call = c == null ? path : path.substring(slash + 1);
		boolean file = path.equals(UPDATE_PATH) || path.equals(CREDIT_CARDS_PATH) || path.equals(VOUCHER_PATH) || path.equals(GOOGLE_REVOKE_PATH);
		String base = c == null ? "" : baseUrl(c);
		if (c != null && call.matches(RestPayments.PAGES)) {
			synchronized (mLock) {
				mPayments.page(exchange, c, call, base);
			}
			return true;
		}
		if (!file && (c == null || !(call.matches(CALLS) || call.matches(RestOrders.CALLS) || call.matches(RestPayments.CALLS)))) return false;
		int status = 200;
		JSONObject reply;
		try {
			Map<String, String> p = new LinkedHashMap<String, String>();
			ApiServer.parseForm(exchange.getRequestURI().getRawQuery(), p);
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8").trim();
			JSONObject json = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
			if (!body.startsWith("{")) ApiServer.parseForm(body, p);
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				if (!(json.get(key) instanceof JSONObject || json.get(key) instanceof JSONArray)) p.put(key, json.get(key).toString());
			}
			synchronized (mLock) {
				Token token = call.equals("oauth2/token") ? null : token(exchange.getRequestHeaders().getFirst("Authorization"), c);
				String method = exchange.getRequestMethod();
				boolean account = call.matches(RestAccount.CALLS);
				if (RestPayments.handles(method, call)) reply = envelope(200, mPayments.dispatch(c, call, p, token, token == null || token.customer == null ? new JSONArray() : mAccount.cards(token.customer), base));
				else if (RestOrders.handles(method, call)) reply = envelope(200, mOrders.dispatch(c, method, call, p, json, token));
				else if (!account && !method.equals(call.equals("oauth2/token") ? "POST" : "GET")) throw new Refused(405, "ApiMethodNotAllowedException", "Method " + method + " is not allowed here.");
				else reply = file ? file(path, p) : call.equals("oauth2/token") ? oauth(c, p)
						: envelope(200, account ? mAccount.answer(c, call, method, p, json, token, p.containsKey("include")) : dispatch(c, call, p, token));
			}
		} catch (Refused r) {
			status = r.mStatus;
			reply = error(r.mStatus, r.mType, r.getMessage(), call.equals("oauth2/token"));
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			reply = error(500, "ApiException", "Server error: " + e, false);
		}
		byte[] bytes = reply.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
		return true;
	}

	private static JSONObject envelope(int status, Object data) throws Exception {
		return new JSONObject().put("status_code", status).put("data", data);
	}

	/** The error envelope; the token call's errors also carry OAuth's error and error_description. */
	private static JSONObject error(int status, String type, String message, boolean oauth) {
		try {
			JSONObject reply = envelope(status, new JSONObject().put("exception_type", type).put("message", message).put("developer_message", message));
			return oauth ? reply.put("error", type).put("error_description", message) : reply;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String param(Map<String, String> p, String key) {
		return p.get(key) == null ? "" : p.get(key).trim();
	}

	private static Double number(Map<String, String> p, String key) throws Refused {
		try {
			return param(p, key).length() == 0 ? null : Double.valueOf(param(p, key));
		} catch (NumberFormatException e) {
			throw new Refused(400, "ApiInvalidParameterException", "The value of " + key + " is not valid.");
		}
	}

	static JSONObject paged(JSONArray items) throws Exception {
		return new JSONObject().put("available_count", items.length()).put("total_count", items.length()).put("items", items);
	}

	/** The token the request presents (null when none): an unknown, expired or other country's token is refused. */
	private Token token(String header, Country c) throws Refused {
		if (header == null || !header.startsWith("Bearer ")) return null;
		Token token = mTokens.get(header.substring(7).trim());
		if (token == null || token.expires < System.currentTimeMillis() || (c != null && token.country != c)) {
			throw new Refused(401, "ApiOAuthFailedException", "Your session has expired. Please log in again.");
		}
		return token;
	}

	private JSONObject oauth(Country c, Map<String, String> p) throws Exception {
		boolean client = false;
		for (JSONObject o : Country.list(mData.getJSONArray("oauth_clients"))) {
			client |= o.getString("client_id").equals(param(p, "client_id")) && o.getString("client_secret").equals(param(p, "client_secret"));
		}
		if (!client) throw new Refused(401, "invalid_client", "The client is not known.");
		JSONObject customer = null;
		if (param(p, "grant_type").equals("password")) {
			customer = c.customerByEmail(param(p, "username"));
			String hash = customer == null ? "" : customer.getString("password_md5");
			if (customer == null || !(hash.equals(Country.md5(param(p, "password"))) || hash.equalsIgnoreCase(param(p, "password")))) {
				throw new Refused(400, "invalid_grant", "The e-mail address or the password is wrong.");
			}
			customer.put("lastlogin", c.nowText());
		} else if (!param(p, "grant_type").equals("client_credentials")) {
			throw new Refused(400, "unsupported_grant_type", "The grant type " + param(p, "grant_type") + " is not supported.");
		}
		return tokenJson(issue(c, customer), param(p, "scope"), param(p, "state"));
	}

	/** A new access token of the country, for the customer (null: client credentials). */
	Token issue(Country c, JSONObject customer) {
		Token token = new Token(c, customer);
		mTokens.put(token.access, token);
		return token;
	}

	JSONObject tokenJson(Token token, String scope, String state) throws Exception {
		return new JSONObject().put("access_token", token.access).put("token_type", "bearer").put("expires_in", (token.expires - System.currentTimeMillis()) / 1000)
				.put("scope", scope).put("state", state);
	}

	/** The country's API address (as the country list gives it, without the closing slash). */
	String baseUrl(Country c) {
		return ((ApiServer) mLock).getBaseUrl() + "/" + c.mCode.toLowerCase(Locale.US);
	}

	/** A new access token for the country and customer (null: the app's own client). */
	String newToken(Country c, JSONObject customer) {
		return issue(c, customer).access;
	}

	private Object dispatch(Country c, String call, Map<String, String> p, Token token) throws Exception {
		if (call.matches(RestVendors.CALLS)) return RestVendors.dispatch(this, mData, c, call, p, token != null);
		switch (call) {
		case "configuration":
			return configuration(c);
		case "translations": {
			JSONObject texts = mData.getJSONObject("translations").optJSONObject(languageKey(language(c, p)));
			JSONArray items = new JSONArray();
			for (Iterator<String> keys = texts == null ? new JSONObject().keys() : texts.keys(); keys.hasNext();) {
				String key = keys.next();
				items.put(new JSONObject().put("key", key.toUpperCase(Locale.US)).put("value", texts.getString(key)));
			}
			return paged(items);
		}
		case "cities": {
			JSONArray items = new JSONArray();
			for (JSONObject city : c.mCities.values()) {
				boolean top = false;
				for (JSONObject v : c.mVendors.values()) top |= v.getInt("city_id") == city.getInt("id");
				items.put(new JSONObject().put("id", city.getInt("id")).put("name", city.getString("title")).put("is_top_city", top));
			}
			return paged(items);
		}
		case "areas/geocoding":
		case "addresses/geocoding":
		case "addresses/extended_details":
		case "areas/geocoding_reverse":
		case "addresses/geocoding_reverse":
			return mAreas.answer(c, call, p);
		case "vendors":
			return vendors(c, p);
		case "vendors/metadata":
			return metadata(c, p);
		case "discounts": {
			JSONArray deals = new JSONArray();
			for (JSONObject v : covering(c, p)) {
				for (JSONObject d : Country.list(v.getJSONArray("discounts"))) {
					JSONObject deal = c.discountJson(d);
					String target = deal.getString("condition_type");
					deals.put(deal.put("vendor_id", vendorId(c, v)).put("target_type", target.equals("none") ? "vendor" : target)
							.put("target_id", target.matches("none|vendor") ? vendorId(c, v) : deal.getInt("condition_object_id")));
				}
			}
			// the area's own deals have no vendor: their filter tag narrows the restaurant list
			if (param(p, "area_id").matches("\\d+")) for (JSONObject d : Country.list(c.mAreas.get(Integer.parseInt(param(p, "area_id"))).optJSONArray("deals"))) deals.put(d);
			return paged(deals);
		}
		case "cms":
			return paged(helpPages(c, p));
		default:
			throw new Refused(404, "ApiObjectNotFoundException", "Method not found: /" + call);
		}
	}

	// ---- languages and configuration ----

	/** The country's languages as world B names them ("ID_en" becomes "en_ID"), numbered from 1. */
	private static JSONArray languages(Country c) throws Exception {
		JSONArray result = new JSONArray();
		JSONArray list = c.mConfig.getJSONArray("languages");
		for (int i = 0; i < list.length(); i++) {
			String code = list.getJSONObject(i).getString("code");
			result.put(new JSONObject().put("code", code.substring(code.indexOf('_') + 1) + "_" + c.mCode).put("name", list.getJSONObject(i).getString("title")).put("id", i + 1));
		}
		return result;
	}

	/** The language of the request's language_id, else (none sent, or not one of the country's) the country's default language. */
	private static JSONObject language(Country c, Map<String, String> p) throws Exception {
		JSONArray list = languages(c);
		for (int i = 0; i < list.length(); i++) if (param(p, "language_id").equals(String.valueOf(list.getJSONObject(i).getInt("id")))) return list.getJSONObject(i);
		for (int i = 0; i < list.length(); i++) if (list.getJSONObject(i).getString("code").startsWith(c.languageKey(null))) return list.getJSONObject(i);
		return list.getJSONObject(0);
	}

	private static String languageKey(JSONObject language) throws Exception {
		return language.getString("code").substring(0, 2).toLowerCase(Locale.US);
	}

	private JSONObject settings(Country c) throws Exception {
		JSONObject all = mData.getJSONObject("rest_configuration");
		JSONObject result = new JSONObject(all.getJSONObject("defaults").toString());
		JSONObject own = all.optJSONObject(c.mCode);
		for (Iterator<String> keys = own == null ? new JSONObject().keys() : own.keys(); keys.hasNext();) {
			String key = keys.next();
			result.put(key, own.get(key));
		}
		return result;
	}

	private JSONObject configuration(Country c) throws Exception {
		JSONObject a = c.mConfig, o = settings(c);
		o.remove("card_types");
		boolean coordinates = !a.getString("location_type").matches("AREAS|POSTCODE");
		boolean postcodes = false, subAreas = false;
		for (JSONObject area : c.mAreas.values()) {
			postcodes |= area.optJSONArray("postcodes") != null;
			subAreas |= area.getInt("area_id") != 0;
		}
		String opening = "";
		for (JSONObject s : Country.list(c.mData.getJSONArray("schedule"))) if (opening.length() == 0) opening = s.optString("start_hour");
		String defaultCode = a.getString("language_code");
		return o.put("card_encryption_key", mPayments.publicKey()).put("country_code", c.mCode).put("calling_code", a.optString("country_code_mobile")).put("time_zone", a.getString("timezone"))
				.put("languages", languages(c)).put("default_language_code", defaultCode.substring(defaultCode.indexOf('_') + 1) + "_" + c.mCode)
				.put("currency_code", c.mData.getString("currency_code")).put("currency_symbol", a.optString("currency_symbol"))
				.put("currency_position", a.optBoolean("currency_symbol_right") ? "right" : "left").put("decimal_places", a.optInt("nf_decimal_digits", 2))
				.put("decimal_separator", oneChar(a.optString("nf_decimal_separator"), ".")).put("grouping_separator", oneChar(a.optString("nf_thousands_separator"), ","))
				.put("minimum_order_policy", "deny_bellow_minimum").put("is_open", c.isOpen(c.mData.getJSONArray("schedule")))
				.put("opening_time", opening.length() >= 5 ? opening.substring(0, 5) : opening).put("vendor_name", c.mData.optString("brand"))
				.put("city_enabled", c.mCities.size() > 0).put("district_enabled", a.optBoolean("show_mainareas") || subAreas).put("area_enabled", !coordinates)
				.put("sub_area_selection_enabled", a.optBoolean("show_subareas_dropdown")).put("address_enabled", true)
				.put("address_required", c.mData.getJSONArray("address_fields").length() > 0).put("uses_postcodes", postcodes)
				.put("uses_coordinates", coordinates).put("area_lookup", postcodes || coordinates).put("area_level", subAreas ? "sub" : "top")
				.put("terms_enabled", a.optBoolean("show_terms_checkbox")).put("terms_checked_by_default", false)
				.put("budget_symbol", a.optString("currency_symbol"));
	}

	private static String oneChar(String text, String fallback) {
		return text.length() > 0 ? text.substring(0, 1) : fallback;
	}

	// ---- areas ----

	static double location(Map<String, String> p, String key) throws Refused {
		Double value = number(p, key);
		if (value == null) throw new Refused(400, "ApiLocationInvalidException", "Please choose a location.");
		return value;
	}

	static JSONObject areaJson(Country c, JSONObject a, boolean withSubAreas) throws Exception {
		JSONObject city = c.mCities.get(a.getInt("city_id"));
		JSONObject main = c.mAreas.get(a.getInt("area_id"));
		JSONObject o = new JSONObject().put("id", a.getInt("id")).put("name", a.getString("title"))
				.put("display_name", main == null ? a.getString("title") : a.getString("title") + ", " + main.getString("title"))
				.put("city_id", city.getInt("id")).put("city_name", city.getString("title"))
				.put("latitude", a.getDouble("latitude")).put("longitude", a.getDouble("longitude"));
		JSONArray postcodes = a.optJSONArray("postcodes");
		if (postcodes != null) o.put("postcode", postcodes.getString(0)).put("display_name", a.getString("title") + " (" + postcodes.join(", ").replace("\"", "") + ")");
		if (withSubAreas) {
			JSONArray subs = new JSONArray();
			for (JSONObject s : c.mAreas.values()) if (s.getInt("area_id") == a.getInt("id")) subs.put(areaJson(c, s, false));
			o.put("sub_areas", subs);
		}
		return o;
	}

	/** A city's main areas with their sub-areas; with a name, every area whose name holds it (within area_id's area if sent). */
	static JSONArray areas(Country c, Map<String, String> p) throws Exception {
		String name = param(p, "name").toLowerCase(Locale.US);
		JSONArray result = new JSONArray();
		for (JSONObject a : c.mAreas.values()) {
			if (param(p, "city_id").length() > 0 && !param(p, "city_id").equals(String.valueOf(a.getInt("city_id")))) continue;
			if (name.length() == 0 ? a.getInt("area_id") != 0 : !(a.getString("title").toLowerCase(Locale.US).contains(name) || postcode(a, name))) continue;
			if (param(p, "area_id").length() > 0 && !param(p, "area_id").matches(a.getInt("id") + "|" + a.getInt("area_id"))) continue;
			result.put(areaJson(c, a, name.length() == 0));
		}
		return result;
	}

	/** Whether one of the area's postcodes begins the typed one, or the typed one begins it ("ec1r 1ul" or "ec" find EC1R). */
	private static boolean postcode(JSONObject area, String typed) throws Exception {
		String code = typed.replace(" ", "");
		for (int i = 0; area.optJSONArray("postcodes") != null && i < area.getJSONArray("postcodes").length(); i++) {
			String known = area.getJSONArray("postcodes").getString(i).toLowerCase(Locale.US);
			if (code.length() > 0 && (code.startsWith(known) || known.startsWith(code))) return true;
		}
		return false;
	}

	// ---- vendors ----

	static int vendorId(Country c, JSONObject vendor) {
		return new ArrayList<JSONObject>(c.mVendors.values()).indexOf(vendor) + 1;
	}

	/** The vendors delivering to the request's area_id or latitude/longitude, open ones first. */
	private static List<JSONObject> covering(Country c, Map<String, String> p) throws Exception {
		Double lat = number(p, "latitude"), lng = number(p, "longitude");
		int areaId = 0;
		if (lat == null || lng == null) {
			lat = null;
			lng = null;
			if (!param(p, "area_id").matches("\\d+") || !c.mAreas.containsKey(Integer.parseInt(param(p, "area_id")))) {
				throw new Refused(400, "ApiLocationInvalidException", "Please choose an area or a location.");
			}
			areaId = Integer.parseInt(param(p, "area_id"));
		}
		List<JSONObject> open = new ArrayList<JSONObject>(), closed = new ArrayList<JSONObject>();
		for (JSONObject v : c.mVendors.values()) if (c.covers(v, areaId, lat, lng)) (c.isDelivering(v) ? open : closed).add(v);
		open.addAll(closed);
		return open;
	}

	/** Names of a comma-separated vendor field (cuisine, food_characteristic) as {id, name}, numbered over the country. */
	private static JSONArray tags(Country c, JSONObject vendor, String field) throws Exception {
		List<String> all = new ArrayList<String>();
		for (JSONObject v : c.mVendors.values()) for (String t : v.optString(field).split(",")) if (t.trim().length() > 0 && !all.contains(t.trim())) all.add(t.trim());
		JSONArray result = new JSONArray();
		for (String t : (vendor == null ? String.join(",", all) : vendor.optString(field)).split(",")) {
			if (t.trim().length() > 0) result.put(new JSONObject().put("id", all.indexOf(t.trim()) + 1).put("name", t.trim()));
		}
		return result;
	}

	JSONObject vendors(Country c, Map<String, String> p) throws Exception {
		JSONArray vendors = new JSONArray();
		for (JSONObject v : covering(c, p)) {
			JSONObject a = c.vendorJson(v);
			JSONArray payments = new JSONArray();
			for (JSONObject pay : Country.list(a.getJSONArray("payment_types"))) payments.put(pay.put("name", pay.getString("title")));
			JSONArray schedules = new JSONArray();
			for (JSONObject s : Country.list(v.getJSONArray("schedule"))) {
				for (DayOfWeek day : DayOfWeek.values()) {
					if (s.has("weekday") && s.getInt("weekday") != day.getValue()) continue;
					schedules.put(new JSONObject().put("weekday", day.getDisplayName(java.time.format.TextStyle.FULL, Locale.US))
							.put("opening_time", s.optBoolean("all_day") ? "00:00" : s.getString("start_hour").substring(0, 5))
							.put("closing_time", s.optBoolean("all_day") ? "23:59" : s.optString("stop_hour", "00:00").substring(0, 5)));
				}
			}
			double minimum = a.getDouble("minimum_delivery_value");
			JSONObject city = c.mCities.get(v.getInt("city_id"));
			vendors.put(new JSONObject().put("id", vendorId(c, v)).put("code", v.getString("code")).put("name", v.getString("title"))
					.put("description", v.optString("description")).put("address", v.optString("address_line1")).put("address_line2", v.optString("address_line2"))
					.put("city", new JSONObject().put("id", city.getInt("id")).put("name", city.getString("title")))
					.put("latitude", v.optDouble("latitude")).put("longitude", v.optDouble("longitude")).put("time_zone", c.mZone.getId())
					.put("rating", a.getDouble("avg_ratings")).put("review_number", a.getInt("num_ratings"))
					.put("budget", v.optDouble("minimum_order_value") <= 5 ? 1 : v.optDouble("minimum_order_value") <= 10 ? 2 : 3)
					.put("is_open", a.getBoolean("delivering")).put("is_halal", v.optString("food_characteristic").contains("Halal"))
					.put("is_delivery_enabled", a.getBoolean("has_delivery_menu_active")).put("is_voucher_enabled", a.getBoolean("has_voucher"))
					.put("minimum_delivery_time", a.getInt("minimum_delivery_time")).put("minimum_delivery_fee", a.getDouble("delivery_fee"))
					.put("minimum_order_amount", minimum).put("minimum_order_value", minimum).put("minimum_order", minimum)
					.put("cuisines", tags(c, v, "cuisine")).put("food_characteristics", tags(c, v, "food_characteristic"))
					.put("payment_types", payments).put("schedules", schedules).put("discounts", v.getJSONArray("discounts")));
		}
		return new JSONObject().put("available_count", vendors.length()).put("total_count", vendors.length()).put("vendors", vendors)
				.put("banner", RestVendors.banner(mData, c, p, ((ApiServer) mLock).getBaseUrl()));
	}

	/** Each covering vendor's metadata, with the counts per cuisine, food characteristic and budget and the filters to choose from. */
	private JSONObject metadata(Country c, Map<String, String> p) throws Exception {
		JSONArray list = new JSONArray();
		JSONObject counts = new JSONObject().put("cuisines", new JSONObject()).put("food_characteristics", new JSONObject()).put("budgets", new JSONObject());
		JSONArray vendors = vendors(c, p).getJSONArray("vendors");
		for (JSONObject v : Country.list(vendors)) {
			JSONObject raw = c.mVendors.get(v.getString("code"));
			list.put(new JSONObject().put("vendor_id", v.getInt("id")).put("metadata", new JSONObject()
					.put("is_active", !raw.optBoolean("temporarily_closed")).put("is_premium", false).put("events", new JSONArray())));
			for (String field : new String[] { "cuisines", "food_characteristics" }) {
				for (JSONObject t : Country.list(v.getJSONArray(field))) count(counts.getJSONObject(field), t.getInt("id"));
			}
			count(counts.getJSONObject("budgets"), v.getInt("budget"));
		}
		JSONObject filters = new JSONObject().put("cuisines", tags(c, null, "cuisine")).put("food_characteristics", tags(c, null, "food_characteristic"));
		return new JSONObject().put("vendors", list).put("aggregations", counts).put("filters", filters);
	}

	private static void count(JSONObject counts, int id) throws Exception {
		counts.put(String.valueOf(id), counts.optInt(String.valueOf(id)) + 1);
	}

	// ---- help pages and files ----

	/** The CMS pages in the request's language (else those without a language), as {title, content, file_name}. */
	private static JSONArray helpPages(Country c, Map<String, String> p) throws Exception {
		String key = languageKey(language(c, p));
		List<JSONObject> pages = new ArrayList<JSONObject>();
		for (JSONObject page : c.mPages) if (key.equals(page.optString("lang"))) pages.add(page);
		if (pages.isEmpty()) for (JSONObject page : c.mPages) if (!page.has("lang")) pages.add(page);
		JSONArray result = new JSONArray();
		for (JSONObject page : pages) {
			StringBuilder content = new StringBuilder(page.getString("text").replace("{country}", c.mData.getString("title")));
			for (JSONObject q : Country.list(page.optJSONArray("faq"))) content.append("<h3>").append(q.getString("question")).append("</h3><p>").append(q.getString("answer")).append("</p>");
			result.put(new JSONObject().put("title", page.getString("title")).put("content", content.toString()).put("file_name", page.getString("code")));
		}
		return result;
	}

	private JSONObject file(String path, Map<String, String> p) throws Exception {
		if (path.equals(UPDATE_PATH)) {
			// every released version below the minimum must update, every other one below the latest should
			JSONObject versions = mData.getJSONObject("app_versions"), update = new JSONObject();
			JSONArray released = versions.getJSONArray("released");
			String latest = released.getString(released.length() - 1);
			for (int i = 0; i < released.length(); i++) {
				String v = released.getString(i);
				if (compareVersions(v, latest) < 0) update.put("And_" + v, compareVersions(v, versions.getString("minimum")) < 0 ? "force_update" : "should_update");
			}
			return new JSONObject().put("update", update);
		}
		if (path.equals(CREDIT_CARDS_PATH)) {
			JSONObject cards = new JSONObject();
			for (Country c : mCountries.values()) cards.put(c.mCode, settings(c).getJSONArray("card_types"));
			return new JSONObject().put("enabled_cards", cards);
		}
		if (path.equals(GOOGLE_REVOKE_PATH)) {
			// This stub accepts any non-empty token as revoked and answers inside its
			// {"status_code", "data"} envelope, without checking or invalidating anything, unlike
			// Google's revocation endpoint, which rejects a token it does not know with an
			// invalid_token error.
			if (param(p, "token").length() == 0) throw new Refused(400, "invalid_token", "No token to revoke.");
			return envelope(200, new JSONObject());
		}
		// push vouchers: each usable voucher once per country it is pushed to, expiring at the end of its last valid day
		JSONArray result = new JSONArray();
		for (JSONObject push : Country.list(mData.getJSONArray("push_vouchers"))) {
			for (int i = 0; i < push.getJSONArray("countries").length(); i++) {
				Country c = mCountries.get(push.getJSONArray("countries").getString(i));
				JSONObject voucher = c.voucherByCode(push.getString("code"));
				if (voucher == null || (voucher.has("valid_until") && LocalDate.parse(voucher.getString("valid_until")).isBefore(c.now().toLocalDate()))) continue;
				long expiry = voucher.has("valid_until") ? LocalDate.parse(voucher.getString("valid_until")).plusDays(1).atStartOfDay(c.mZone).toInstant().toEpochMilli() : 0;
				result.put(new JSONObject().put("country_code", c.mCode).put("code", voucher.getString("code")).put("type", voucher.getString("type"))
						.put("expiry_date", expiry).put("text", voucher.optString("text")).put("device_models", push.getJSONArray("device_models")));
			}
		}
		return envelope(200, result);
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) return d;
		}
		return 0;
	}
}
