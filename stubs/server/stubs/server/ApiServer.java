// Stand-in for the app's REST server (countries list, per-country web-service login, configuration, areas, vendors, menus, cart, orders, customers): a small HTTP server on 127.0.0.1 seeded from stubs/server/data.json.
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers the app's HTTP calls from the JSON read once by start (the stubs.server.data property
 * can name another file), with one Country per entry of its countries array, and changes
 * customers, logins, addresses, ratings and orders only in those objects. RestApi gets each
 * request first; when it declines, query and body form fields are merged, the body winning on a
 * repeated key, and dispatch runs under a lock on the server, choosing the country from the path's
 * first segment, upper-cased. Results come back as status true with data, plus total for arrays; a
 * Fail gives status false with HTTP 200, or 404 for its code 404, and any other exception gives
 * HTTP 500 with error code 10.
 */
public class ApiServer {

	public static final String DATA_FILE = "stubs/server/data.json";
	public static final String COUNTRIES_PATH = "configuration/getmobilecountries/";

	/** A refused call: answered as {"status":false,"errors":[{"code":..,"msg":..}]}. */
	static class Fail extends Exception {
		final int mCode;

		Fail(int code, String message) {
			super(message);
			mCode = code;
		}
	}

	private final JSONObject mData;
	private final Map<String, Country> mCountries = new LinkedHashMap<String, Country>();
	private final Random mRandom = new Random();
	private HttpServer mServer;
	private final RestApi mRest;
	private String mLastVerificationCode;

	private ApiServer(JSONObject data) throws Exception {
		mData = data;
		for (JSONObject c : Country.list(data.getJSONArray("countries"))) mCountries.put(c.getString("code"), new Country(c, data));
		mRest = new RestApi(this, data, mCountries);
	}

	public static ApiServer start() throws IOException {
		return start(0);
	}

	public static ApiServer start(int port) throws IOException {
		ApiServer server;
		try {
			server = new ApiServer(new JSONObject(new String(readFile(System.getProperty("stubs.server.data", DATA_FILE)), "UTF-8")));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Cannot read " + DATA_FILE + ": " + e, e);
		}
		final ApiServer s = server;
		server.mServer = serve(port, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				s.handle(exchange);
			}
		});
		return server;
	}

	/**
	 * Serves the handler on 127.0.0.1 at the port (0: a free one) on daemon threads; busy() counts
	 * the requests it is answering.
	 */
	static HttpServer serve(int port, HttpHandler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", counted(handler));
		server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}
		}));
		server.start();
		return server;
	}

	private static final AtomicInteger sActive = new AtomicInteger();

	/** Whether any of the stand-in servers is answering a request right now (tests wait for this to end). */
	public static boolean busy() {
		return sActive.get() > 0;
	}

	private static HttpHandler counted(final HttpHandler handler) {
		return new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				sActive.incrementAndGet();
				try {
					handler.handle(exchange);
				} finally {
					sActive.decrementAndGet();
				}
			}
		};
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public String getCountriesUrl() {
		return getBaseUrl() + "/" + COUNTRIES_PATH;
	}

	public String getUpdateUrl() {
		return getBaseUrl() + "/" + RestApi.UPDATE_PATH;
	}

	public String getCreditCardsUrl() {
		return getBaseUrl() + "/" + RestApi.CREDIT_CARDS_PATH;
	}

	public String getVoucherUrl() {
		return getBaseUrl() + "/" + RestApi.VOUCHER_PATH;
	}

	public String getGoogleRevokeUrl() {
		return getBaseUrl() + "/" + RestApi.GOOGLE_REVOKE_PATH;
	}

	/** The SMS code the server issued last (registration, resend or mobile change), for tests. */
	public synchronized String getLastVerificationCode() {
		return mLastVerificationCode;
	}

	/** World B: the SMS code last sent to the mobile number, as its owner reads it (null when none). */
	public synchronized String getSmsCode(String mobile) {
		return mRest.mAccount.smsCode(mobile);
	}

	/** World B: the link of the last password reset e-mail sent to the address, as its owner reads it (null when none). */
	public synchronized String getPasswordResetLink(String email) throws Exception {
		return mRest.mAccount.resetLink(email);
	}

	public void stop() {
		mServer.stop(0);
		((ExecutorService) mServer.getExecutor()).shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(server.getCountriesUrl());
	}

	/** A data file from the working or project directory, a parent of the class folder, or the class path. */
	static byte[] readFile(String name) throws IOException {
		List<File> candidates = new ArrayList<File>();
		candidates.add(new File(name));
		if (System.getProperty("basedir") != null) candidates.add(new File(System.getProperty("basedir"), name));
		try {
			for (File dir = new File(ApiServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()); dir != null; dir = dir.getParentFile()) {
				candidates.add(new File(dir, name));
			}
		} catch (Exception e) {
			// no file location for the class: the class path is tried below
		}
		for (File file : candidates) {
			if (file.isFile()) return Files.readAllBytes(file.toPath());
		}
		InputStream in = ApiServer.class.getResourceAsStream("/" + name);
		if (in == null) throw new IOException("Data file " + name + " not found (tried " + candidates + " and the class path)");
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	// ---- HTTP ----

	private void handle(HttpExchange exchange) throws IOException {
		if (mRest.handle(exchange)) return;
		int status = 200;
		JSONObject reply;
		try {
			Map<String, String> params = new LinkedHashMap<String, String>();
			parseForm(exchange.getRequestURI().getRawQuery(), params);
			parseForm(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), params);
			String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
			Object data;
			synchronized (this) {
				data = dispatch(path, params);
			}
			reply = new JSONObject().put("status", true);
			if (data instanceof JSONArray) reply.put("total", ((JSONArray) data).length());
			reply.put("data", data);
		} catch (Fail f) {
			status = f.mCode == 404 ? 404 : 200;
			reply = errorReply(f.mCode, f.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			reply = errorReply(10, "Server error: " + e);
		}
		byte[] body = reply.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static JSONObject errorReply(int code, String message) {
		try {
			return new JSONObject().put("status", false)
					.put("errors", new JSONArray().put(new JSONObject().put("code", code).put("msg", message)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void parseForm(String text, Map<String, String> params) throws IOException {
		if (text == null || text.length() == 0) return;
		for (String pair : text.split("&")) {
			if (pair.length() == 0) continue;
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static String param(Map<String, String> p, String key) {
		String value = p.get(key);
		return value == null ? "" : value.trim();
	}

	private static int intParam(Map<String, String> p, String key, String what) throws Fail {
		try {
			return Integer.parseInt(param(p, key));
		} catch (NumberFormatException e) {
			throw new Fail(4, "Please choose " + what + ".");
		}
	}

	private static Double doubleParam(Map<String, String> p, String key) throws Fail {
		if (param(p, key).length() == 0) return null;
		try {
			return Double.valueOf(param(p, key));
		} catch (NumberFormatException e) {
			throw new Fail(4, "The location is not valid.");
		}
	}

	private static JSONArray array(List<JSONObject> items) {
		JSONArray result = new JSONArray();
		for (JSONObject o : items) result.put(o);
		return result;
	}

	private static JSONArray one(JSONObject o) {
		return new JSONArray().put(o);
	}

	private static JSONArray nonEmpty(JSONArray a, String message) throws Fail {
		if (a.length() == 0) throw new Fail(3, message);
		return a;
	}

	private String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** A web-service session token of the country: the id signed with the web-service password, so it is checked without being stored. */
	private String session(Country c, String id) throws Exception {
		return id + "." + Country.md5(c.mCode + id + mData.getJSONObject("web_service_account").getString("password"));
	}

	private void issueVerificationCode(JSONObject customer) throws Exception {
		mLastVerificationCode = String.valueOf(1000 + mRandom.nextInt(9000));
		customer.put("verification_code", mLastVerificationCode);
	}

	// ---- calls ----

	private Object dispatch(String path, Map<String, String> p) throws Exception {
		if (path.equals(COUNTRIES_PATH.replaceAll("/$", ""))) return countries(p);
		int slash = path.indexOf('/');
		Country c = slash < 0 ? null : mCountries.get(path.substring(0, slash).toUpperCase(Locale.US));
		if (c == null) throw new Fail(404, "Method not found: /" + path);
		String call = path.substring(slash + 1);
		String base = getBaseUrl();
		if (call.equals("auth/webservice")) {
			JSONObject account = mData.getJSONObject("web_service_account");
			if (!account.getString("username").equals(param(p, "username")) || !account.getString("password").equals(param(p, "password"))) {
				throw new Fail(2, "The web service user name or password is wrong.");
			}
			return one(new JSONObject().put("session_token", session(c, token())));
		}
		// web-service sessions outlast a restart of the stand-in; what a restart ends is the customers' logins (code 5 on their calls)
		String session = param(p, "session_token");
		if (!session.equals(session(c, session.replaceAll("\\..*", "")))) throw new Fail(4, "This web-service session is not valid.");
		switch (call) {
		case "configuration/get": {
			JSONObject config = new JSONObject(c.mConfig.toString());
			config.put("logo_directory", base + "/images/vendors").put("logo_product_directory", base + "/images/products")
					.put("logo_menu_category_directory", base + "/images/categories");
			return one(config);
		}
		case "configuration/getschedule":
			return one(new JSONObject().put("open", c.isOpen(c.mData.getJSONArray("schedule"))).put("date", c.now().toLocalDate().toString()));
		case "configuration/getaddresses":
			return c.mData.getJSONArray("address_fields");
		case "cms/get":
		case "cms/getinformation":
			return cms(c, call, p);
		case "city/search": {
			JSONArray cities = new JSONArray();
			for (JSONObject city : c.mCities.values()) cities.put(c.cityJson(city));
			return cities;
		}
		case "area/search":
			return areaSearch(c, p);
		case "vendor/search":
			return vendorSearch(c, p);
		case "vendor/getvendorbyid":
			return one(c.vendorJson(vendor(c, p)));
		case "vendor/getpaymenttypes":
			return c.paymentsOf(vendor(c, p));
		case "vendor/getdiscounts": {
			JSONArray discounts = new JSONArray();
			for (JSONObject d : Country.list(vendor(c, p).getJSONArray("discounts"))) discounts.put(c.discountJson(d));
			return nonEmpty(discounts, "This restaurant has no deals at the moment.");
		}
		case "vendor/searchrating": {
			List<JSONObject> ratings = Country.list(vendor(c, p).getJSONArray("ratings"));
			Collections.sort(ratings, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return b.optString("date").compareTo(a.optString("date"));
				}
			});
			return array(ratings);
		}
		case "vendor/createrating":
			return createRating(c, p);
		case "menu/search":
			return menuSearch(c, p);
		case "menu/getcategories": {
			JSONArray categories = new JSONArray();
			for (JSONObject cat : Country.list(menu(c, vendor(c, p), p).getJSONArray("categories"))) {
				categories.put(new JSONObject().put("id", cat.getInt("id")).put("title", cat.getString("title")).put("description", cat.optString("description")));
			}
			return nonEmpty(categories, "This menu has no categories.");
		}
		case "menu/getproducts":
			return menuProducts(c, p);
		case "cart/calculate": {
			JSONObject vendor = vendor(c, p);
			checkCoverage(c, vendor, p);
			JSONObject customer = c.mCustomerTokens.get(param(p, "customer_token"));
			return one(c.calculate(vendor, Country.parseLines(p), param(p, "voucher_code"), customer));
		}
		case "voucher/validate": {
			JSONObject vendor = vendor(c, p);
			double orderValue;
			try {
				orderValue = param(p, "order_value").length() == 0 ? 0 : Double.parseDouble(param(p, "order_value"));
			} catch (NumberFormatException e) {
				throw new Fail(4, "The order value is not valid.");
			}
			JSONObject voucher = c.checkVoucher(param(p, "voucher_code"), vendor, orderValue, c.mCustomerTokens.get(param(p, "customer_token")));
			return one(new JSONObject().put("voucher_code", voucher.getString("code")).put("type", voucher.getString("type"))
					.put("value", voucher.getString("type").equals("amount") ? c.money(voucher.getDouble("value")) : voucher.getDouble("value"))
					.put("text", voucher.optString("text")).put("payment_types", voucher.optString("payment_types")));
		}
		case "order/create":
			return createOrder(c, p);
		case "order/search":
			return orderSearch(c, p);
		case "order/get":
			return one(orderJson(c, order(c, customer(c, p, "customer_code"), param(p, "order_code"))));
		case "customer/login":
			return login(c, p);
		case "customer/logout":
			c.mCustomerTokens.remove(param(p, "customer_token"));
			return new JSONArray();
		case "customer/get": {
			JSONObject customer = customer(c, p, "customer_code");
			return one(c.customerJson(customer, param(p, "customer_token")));
		}
		case "customer/save":
			return param(p, "customer_code").length() > 0 ? updateCustomer(c, p) : register(c, p);
		case "customer/checkinfo":
			return checkInfo(c, p);
		case "customer/verifymobile": {
			JSONObject customer = customer(c, p, "customer_code");
			String code = customer.optString("verification_code");
			if (code.length() == 0 || !code.equals(param(p, "verification_code"))) {
				throw new Fail(21, "The verification code is not correct.");
			}
			customer.remove("verification_code");
			customer.put("mobile_verified", true).put("updated_at", c.nowText());
			return new JSONArray();
		}
		case "customer/sendverificationcode":
			issueVerificationCode(customer(c, p, "customer_code"));
			// Here sms_status is always true, since the call only stores a fresh code.
			return one(new JSONObject().put("sms_status", true));
		case "customer/forgotpassword": {
			JSONObject customer = c.customerByEmail(param(p, "email"));
			if (customer == null) throw new Fail(3, "There is no customer with this e-mail address.");
			customer.put("password_reset_requested_at", c.nowText());
			return one(new JSONObject().put("customer_status", true).put("email_status", true));
		}
		case "customer/resetpassword": {
			JSONObject customer = customer(c, p, "code");
			if (param(p, "new_password").length() == 0) throw new Fail(4, "Please enter a new password.");
			customer.put("password_md5", param(p, "new_password").toLowerCase(Locale.US)).put("updated_at", c.nowText());
			return new JSONArray();
		}
		case "customer/getmobileusageinfo": {
			JSONObject customer = customer(c, p, "customer_code");
			boolean ordered = false;
			for (JSONObject o : c.mOrders) {
				ordered |= o.getString("customer_code").equals(customer.getString("code")) && "Android".equalsIgnoreCase(o.optString("platform"));
			}
			return one(new JSONObject().put("registration", "Android".equalsIgnoreCase(customer.optString("registered_on"))).put("ordered", ordered));
		}
		case "customer/getaddresses":
		case "customer/getvalidcustomeraddressesforvendor":
			return addresses(c, p);
		case "customer/getcustomeraddress": {
			JSONObject address = c.addressOf(customer(c, p, "code"), intParam(p, "customer_address_id", "an address"));
			if (address == null) throw new Fail(3, "Address not found.");
			return c.addressJson(address);
		}
		case "customer/createaddress": {
			JSONObject customer = customer(c, p, "customer_code");
			JSONObject address = newAddress(c, p);
			customer.getJSONArray("addresses").put(address);
			return one(new JSONObject().put("id", address.getInt("id")));
		}
		case "customer/deleteaddress": {
			JSONObject customer = customer(c, p, "customer_code");
			int id = intParam(p, "customer_address_id", "an address");
			JSONArray kept = new JSONArray();
			for (JSONObject a : Country.list(customer.getJSONArray("addresses"))) if (a.getInt("id") != id) kept.put(a);
			if (kept.length() == customer.getJSONArray("addresses").length()) throw new Fail(4, "Address not found.");
			customer.put("addresses", kept);
			return new JSONArray();
		}
		default:
			throw new Fail(404, "Method not found: /" + path);
		}
	}

	private Object countries(Map<String, String> p) throws Exception {
		JSONArray result = new JSONArray();
		for (Country c : mCountries.values()) {
			if (!mRest.brandMatches(param(p, "brand"), c)) continue;
			result.put(mRest.country(c, new JSONObject().put("code", c.mCode).put("title", c.mData.getString("title"))
					.put("url", getBaseUrl() + "/" + c.mCode.toLowerCase(Locale.US) + "/")
					.put("currency_code", c.mData.getString("currency_code"))
					.put("image", getBaseUrl() + "/images/flags/" + c.mCode.toLowerCase(Locale.US) + ".png")));
		}
		return nonEmpty(result, "No countries for this brand.");
	}

	private Object cms(Country c, String call, Map<String, String> p) throws Exception {
		String key = c.languageKey(param(p, "lang"));
		List<JSONObject> pages = new ArrayList<JSONObject>();
		for (JSONObject page : c.mPages) if (key.equals(page.optString("lang"))) pages.add(page);
		if (pages.isEmpty()) for (JSONObject page : c.mPages) if (!page.has("lang")) pages.add(page);
		String code = param(p, "url").length() > 0 ? param(p, "url") : param(p, "code");
		JSONArray result = new JSONArray();
		for (JSONObject page : pages) {
			if (code.length() > 0 && !page.getString("code").equals(code)) continue;
			JSONObject o = new JSONObject(page.toString());
			o.remove("lang");
			o.put("text", o.getString("text").replace("{country}", c.mData.getString("title")));
			result.put(o);
		}
		nonEmpty(result, "Page not found.");
		return call.startsWith("cms/getinformation") ? result.getJSONObject(0) : result;
	}

	private Object areaSearch(Country c, Map<String, String> p) throws Exception {
		List<JSONObject> areas = new ArrayList<JSONObject>();
		String message = "No areas found.";
		if (param(p, "postcode").length() > 0) {
			areas = c.areasByPostcode(param(p, "postcode"));
			message = "We do not deliver to the postcode " + param(p, "postcode") + " yet.";
		} else if (param(p, "city_id").length() > 0) {
			int cityId = intParam(p, "city_id", "a city");
			for (JSONObject a : c.mAreas.values()) if (a.getInt("city_id") == cityId) areas.add(a);
		} else if (param(p, "area_id").length() > 0) {
			JSONObject area = c.mAreas.get(intParam(p, "area_id", "an area"));
			if (area != null) areas.add(area);
		} else {
			throw new Fail(4, "Please choose a city, an area or a postcode.");
		}
		JSONArray result = new JSONArray();
		for (JSONObject a : areas) result.put(c.areaJson(a));
		return nonEmpty(result, message);
	}

	private JSONObject vendor(Country c, Map<String, String> p) throws Fail {
		JSONObject vendor = c.mVendors.get(param(p, "vendor_code"));
		if (vendor == null) throw new Fail(4, "Please choose a restaurant.");
		return vendor;
	}

	private Object vendorSearch(Country c, Map<String, String> p) throws Exception {
		if (param(p, "vendor_code").length() > 0) {
			JSONObject v = c.mVendors.get(param(p, "vendor_code"));
			if (v == null) throw new Fail(3, "Restaurant not found.");
			JSONObject full = c.vendorJson(v);
			if (param(p, "fields").length() == 0) return one(full);
			JSONObject some = new JSONObject().put("vendor_code", v.getString("code"));
			for (String field : param(p, "fields").split(",")) if (full.has(field.trim())) some.put(field.trim(), full.get(field.trim()));
			return one(some);
		}
		Double lat = doubleParam(p, "lat"), lng = doubleParam(p, "lng");
		int areaId = 0;
		if (lat == null || lng == null) {
			lat = null;
			lng = null;
			if (param(p, "area_id").length() == 0) throw new Fail(4, "Please choose an area or a location.");
			areaId = intParam(p, "area_id", "an area");
			if (!c.mAreas.containsKey(areaId)) throw new Fail(4, "Please choose an area.");
		}
		boolean cashOnly = "true".equals(param(p, "has_cash_on_delivery"));
		List<JSONObject> open = new ArrayList<JSONObject>(), closed = new ArrayList<JSONObject>();
		for (JSONObject v : c.mVendors.values()) {
			if (!c.covers(v, areaId, lat, lng)) continue;
			boolean cash = false;
			for (JSONObject pay : Country.list(c.paymentsOf(v))) cash |= "cod".equals(pay.getString("code"));
			if (cashOnly && !cash) continue;
			(c.isDelivering(v) ? open : closed).add(c.vendorJson(v));
		}
		open.addAll(closed);
		return nonEmpty(array(open), "No restaurants deliver here yet.");
	}

	private void checkCoverage(Country c, JSONObject vendor, Map<String, String> p) throws Exception {
		Double lat = doubleParam(p, "lat"), lng = doubleParam(p, "lng");
		boolean known;
		if (lat != null && lng != null) {
			known = true;
		} else {
			lat = null;
			lng = null;
			known = param(p, "area_id").matches("\\d+") && c.mAreas.containsKey(Integer.parseInt(param(p, "area_id")));
		}
		if (known && !c.covers(vendor, lat == null ? Integer.parseInt(param(p, "area_id")) : 0, lat, lng)) {
			throw new Fail(4, vendor.getString("title") + " does not deliver to this area.");
		}
	}

	private Object createRating(Country c, Map<String, String> p) throws Exception {
		JSONObject customer = customer(c, p, "customer_code");
		JSONObject vendor = vendor(c, p);
		if (!c.mConfig.optBoolean("allow_reviews")) throw new Fail(4, "Reviews are not possible in this country.");
		double rating;
		try {
			rating = Double.parseDouble(param(p, "rating"));
		} catch (NumberFormatException e) {
			rating = 0;
		}
		if (rating < 1 || rating > 5) throw new Fail(4, "Please give from 1 to 5 stars.");
		String name = param(p, "customer_name");
		if (name.length() == 0) name = "anonymous".equals(c.mConfig.optString("name_policy")) ? "Anonymous" : customer.getString("firstname");
		vendor.getJSONArray("ratings").put(new JSONObject().put("customer_name", name).put("rating", rating)
				.put("comment", param(p, "comment")).put("date", c.nowText()).put("customer_code", customer.getString("code")));
		return new JSONArray();
	}

	private JSONObject menu(Country c, JSONObject vendor, Map<String, String> p) throws Exception {
		int menuId = intParam(p, "menu_id", "a menu");
		if (!Country.contains(vendor.getJSONArray("menus"), menuId)) throw new Fail(4, "Please choose a menu of " + vendor.getString("title") + ".");
		return c.mMenus.get(menuId);
	}

	private Object menuSearch(Country c, Map<String, String> p) throws Exception {
		JSONObject vendor = vendor(c, p);
		JSONArray menus = new JSONArray(), optionals = new JSONArray();
		List<Integer> optionalIds = new ArrayList<Integer>();
		for (JSONObject m : c.menusOf(vendor)) {
			for (JSONObject cat : Country.list(m.getJSONArray("categories"))) {
				for (JSONObject prod : Country.list(cat.getJSONArray("products"))) {
					for (JSONObject var : Country.list(prod.getJSONArray("variations"))) {
						JSONArray ids = var.optJSONArray("optionals");
						for (int i = 0; ids != null && i < ids.length(); i++) if (!optionalIds.contains(ids.getInt(i))) optionalIds.add(ids.getInt(i));
					}
				}
			}
			if (param(p, "menu_type").length() > 0 && !param(p, "menu_type").equals(m.getString("menu_type"))) continue;
			if ("true".equals(param(p, "time")) && !c.isMenuOpen(m)) continue;
			menus.put(c.menuJson(m));
		}
		nonEmpty(menus, vendor.getString("title") + " has no menu for delivery at the moment.");
		Collections.sort(optionalIds);
		for (int id : optionalIds) optionals.put(c.optionalJson(c.mOptionals.get(id)));
		return one(new JSONObject().put("menu", menus).put("menu_optionals", optionals));
	}

	private Object menuProducts(Country c, Map<String, String> p) throws Exception {
		JSONObject menu;
		if (param(p, "vendor_code").length() > 0) {
			menu = menu(c, vendor(c, p), p);
		} else {
			menu = c.mMenus.get(intParam(p, "menu_id", "a menu"));
			if (menu == null) throw new Fail(4, "Please choose a menu.");
		}
		String categoryId = param(p, "menucategory_id");
		List<JSONObject> menus = new ArrayList<JSONObject>(Collections.singletonList(menu));
		if (categoryId.length() > 0) {
			// a category id names one category whatever menu is sent (the deals screen sends the menu it was opened from)
			menus.addAll(param(p, "vendor_code").length() > 0 ? c.menusOf(vendor(c, p)) : c.mMenus.values());
		}
		JSONArray products = new JSONArray();
		for (JSONObject m : new java.util.LinkedHashSet<JSONObject>(menus)) {
			for (JSONObject cat : Country.list(m.getJSONArray("categories"))) {
				if (categoryId.length() > 0 && !categoryId.equals(String.valueOf(cat.getInt("id")))) continue;
				for (JSONObject prod : Country.list(cat.getJSONArray("products"))) products.put(c.productJson(prod));
			}
		}
		return nonEmpty(products, "There are no products in this category.");
	}

	/** The logged-in customer of the request's customer_token; the code parameter, when sent, must be theirs. */
	private JSONObject customer(Country c, Map<String, String> p, String codeKey) throws Fail {
		JSONObject customer = c.mCustomerTokens.get(param(p, "customer_token"));
		if (customer == null || (param(p, codeKey).length() > 0 && !param(p, codeKey).equals(customer.optString("code")))) {
			throw new Fail(5, "Please log in again.");
		}
		return customer;
	}

	private Object login(Country c, Map<String, String> p) throws Exception {
		JSONObject customer = c.customerByEmail(param(p, "email"));
		if (customer == null || !customer.getString("password_md5").equalsIgnoreCase(param(p, "password"))) {
			throw new Fail(2, "The e-mail address or the password is wrong.");
		}
		String token = token();
		c.mCustomerTokens.put(token, customer);
		JSONObject result = c.customerJson(customer, token);
		customer.put("lastlogin", c.nowText());
		return one(result);
	}

	private void checkCustomerData(Country c, Map<String, String> p, JSONObject self, boolean all) throws Exception {
		for (String key : new String[] { "firstname", "lastname", "email", "mobile", "mobile_country_code" }) {
			if ((all || p.containsKey(key)) && param(p, key).length() == 0) throw new Fail(4, "Please fill in " + key.replace('_', ' ') + ".");
		}
		if (p.containsKey("email") && !param(p, "email").matches("^[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")) {
			throw new Fail(4, "Please enter a valid e-mail address.");
		}
		if (p.containsKey("mobile") && !param(p, "mobile").matches("[0-9]+")) throw new Fail(4, "Please enter a valid mobile number.");
		JSONObject other = p.containsKey("email") ? c.customerByEmail(param(p, "email")) : null;
		if (other != null && other != self) throw new Fail(40, "This e-mail address is already registered.");
		other = p.containsKey("mobile") ? c.customerByMobile(param(p, "mobile"), param(p, "mobile_country_code")) : null;
		if (other != null && other != self) throw new Fail(41, "This mobile number is already registered.");
		other = c.customerByReferenceCode(param(p, "reference_code"));
		if (other != null && other != self) throw new Fail(42, "This reference code is already registered.");
	}

	private Object register(Country c, Map<String, String> p) throws Exception {
		checkCustomerData(c, p, null, true);
		if (param(p, "password").length() == 0) throw new Fail(4, "Please choose a password.");
		if (c.mData.optBoolean("reference_code_required") && param(p, "reference_code").length() == 0) {
			throw new Fail(4, "Please fill in your reference code.");
		}
		JSONArray addresses = new JSONArray();
		if (param(p, "city_id").length() > 0) addresses.put(newAddress(c, p));
		String now = c.nowText();
		JSONObject customer = new JSONObject().put("code", c.mCode + "-C" + c.mNextId++).put("email", param(p, "email").toLowerCase(Locale.US))
				.put("password_md5", param(p, "password").toLowerCase(Locale.US)).put("firstname", param(p, "firstname"))
				.put("lastname", param(p, "lastname")).put("mobile", param(p, "mobile")).put("mobile_country_code", param(p, "mobile_country_code"))
				.put("mobile_verified", false).put("reference_code", param(p, "reference_code")).put("language_id", 1)
				.put("created_at", now).put("updated_at", now).put("registered_on", param(p, "platform").length() > 0 ? param(p, "platform") : "web")
				.put("addresses", addresses);
		c.mCustomers.add(customer);
		if (c.mConfig.optBoolean("customer_mobile_confirmation")) issueVerificationCode(customer);
		return one(c.customerJson(customer, null));
	}

	private Object updateCustomer(Country c, Map<String, String> p) throws Exception {
		JSONObject customer = customer(c, p, "customer_code");
		if (p.containsKey("current_password")) {
			if (!customer.getString("password_md5").equalsIgnoreCase(param(p, "current_password"))) {
				throw new Fail(43, "Your current password is not correct.");
			}
			if (param(p, "password").length() == 0) throw new Fail(4, "Please choose a new password.");
			customer.put("password_md5", param(p, "password").toLowerCase(Locale.US));
		} else {
			checkCustomerData(c, p, customer, false);
			boolean mobileChanged = p.containsKey("mobile") && !Country.mobileDigits(param(p, "mobile")).equals(Country.mobileDigits(customer.optString("mobile")));
			for (String key : new String[] { "firstname", "lastname", "email", "mobile", "mobile_country_code", "reference_code" }) {
				if (p.containsKey(key)) customer.put(key, key.equals("email") ? param(p, key).toLowerCase(Locale.US) : param(p, key));
			}
			if (mobileChanged) {
				customer.put("mobile_verified", false);
				if (c.mConfig.optBoolean("customer_mobile_confirmation")) issueVerificationCode(customer);
			}
		}
		customer.put("updated_at", c.nowText());
		return one(c.customerJson(customer, null));
	}

	private Object checkInfo(Country c, Map<String, String> p) throws Exception {
		if (p.containsKey("code") && p.containsKey("password")) {
			JSONObject customer = c.customerByCode(param(p, "code"));
			return customer != null && customer.getString("password_md5").equalsIgnoreCase(param(p, "password"));
		}
		if (p.containsKey("reference_code") && !p.containsKey("email")) {
			return one(new JSONObject().put("reference_code_exists", c.customerByReferenceCode(param(p, "reference_code")) != null));
		}
		if (!p.containsKey("email") && !p.containsKey("mobile")) throw new Fail(4, "Please fill in an e-mail address or a mobile number.");
		return one(new JSONObject().put("email_exists", param(p, "email").length() > 0 && c.customerByEmail(param(p, "email")) != null)
				.put("mobile_exists", c.customerByMobile(param(p, "mobile"), param(p, "mobile_country_code")) != null));
	}

	private JSONObject newAddress(Country c, Map<String, String> p) throws Exception {
		int cityId = intParam(p, "city_id", "a city");
		if (!c.mCities.containsKey(cityId)) throw new Fail(4, "Please choose a city.");
		Double lat = doubleParam(p, "lat"), lng = doubleParam(p, "lng");
		int areaId;
		if (param(p, "area_id").length() > 0) {
			areaId = intParam(p, "area_id", "an area");
			JSONObject area = c.mAreas.get(areaId);
			if (area == null || area.getInt("city_id") != cityId) throw new Fail(4, "Please choose an area of the city.");
		} else if (lat != null && lng != null) {
			areaId = c.nearestArea(cityId, lat, lng);
		} else {
			throw new Fail(4, "Please choose an area.");
		}
		JSONObject address = new JSONObject().put("city_id", cityId).put("area_id", areaId);
		for (JSONObject field : Country.list(c.mData.getJSONArray("address_fields"))) {
			String name = field.getString("name");
			if (name.equals("city") || name.equals("areas") || name.equals("area")) continue;
			if (field.optBoolean("required") && field.optBoolean("visible") && param(p, name).length() == 0) {
				throw new Fail(4, "'" + field.getString("label") + "' is mandatory.");
			}
			if (param(p, name).length() > 0) address.put(name, param(p, name));
		}
		if (lat != null && lng != null) address.put("latitude", String.valueOf(lat)).put("longitude", String.valueOf(lng));
		return address.put("position", param(p, "position").length() > 0 ? param(p, "position") : "1").put("id", c.mNextId++);
	}

	private Object addresses(Country c, Map<String, String> p) throws Exception {
		JSONObject customer = customer(c, p, "customer_code");
		JSONObject vendor = param(p, "vendor_code").length() > 0 ? vendor(c, p) : null;
		JSONArray result = new JSONArray();
		for (JSONObject a : Country.list(customer.getJSONArray("addresses"))) {
			if (vendor == null || c.coversAddress(vendor, a)) result.put(c.addressJson(a));
		}
		if (vendor != null && result.length() == 0) throw new Fail(30, "You have no address that " + vendor.getString("title") + " delivers to.");
		return result;
	}

	private Object createOrder(Country c, Map<String, String> p) throws Exception {
		JSONObject customer = customer(c, p, "customer_code");
		JSONObject vendor = vendor(c, p);
		if (!c.isOpen(c.mData.getJSONArray("schedule")) || !c.isDelivering(vendor)) {
			throw new Fail(4, vendor.getString("title") + " is closed at the moment.");
		}
		JSONObject address = param(p, "customer_address_id").matches("\\d+") ? c.addressOf(customer, Integer.parseInt(param(p, "customer_address_id"))) : null;
		if (address == null) throw new Fail(30, "Please choose one of your delivery addresses.");
		if (!c.coversAddress(vendor, address)) throw new Fail(30, vendor.getString("title") + " does not deliver to this address.");
		int paymentId = param(p, "payment_type_id").matches("\\d+") ? Integer.parseInt(param(p, "payment_type_id")) : -1;
		if (!Country.contains(vendor.getJSONArray("payment_types"), paymentId)) throw new Fail(4, "Please choose a payment method.");
		JSONObject cart = c.calculate(vendor, Country.parseLines(p), param(p, "voucher_code"), customer);
		JSONObject voucher = cart.getString("voucher_code").length() > 0 ? c.voucherByCode(cart.getString("voucher_code")) : null;
		if (voucher != null && voucher.optString("payment_types").length() > 0
				&& !Country.contains(new JSONArray(voucher.getString("payment_types").split(",")), paymentId)) {
			throw new Fail(4, "This voucher cannot be used with this payment method.");
		}
		if (cart.getDouble("subtotal") < cart.getDouble("minimum_delivery_value")) {
			throw new Fail(4, "The minimum order value of " + vendor.getString("title") + " is " + c.formatMoney(cart.getDouble("minimum_delivery_value")) + ".");
		}
		if (param(p, "change_for").length() > 0) {
			double changeFor;
			try {
				changeFor = Double.parseDouble(param(p, "change_for"));
			} catch (NumberFormatException e) {
				throw new Fail(4, "The amount to change is not valid.");
			}
			if (changeFor < cart.getDouble("total_value")) throw new Fail(4, "The amount to change must be at least the order total.");
		}
		JSONObject order = new JSONObject().put("code", c.mCode + "-" + c.mNextOrder++).put("id", c.mNextId++)
				.put("customer_code", customer.getString("code")).put("vendor_code", vendor.getString("code"))
				.put("customer_address_id", address.getInt("id")).put("delivery_area_id", address.getInt("area_id"))
				.put("payment_type_id", paymentId).put("customer_comment", param(p, "customer_comment"))
				.put("change_for", param(p, "change_for")).put("voucher_code", cart.getString("voucher_code"))
				.put("platform", param(p, "platform")).put("timestamp", c.now().toEpochSecond()).put("date", c.nowText()).put("cart", cart);
		c.mOrders.add(order);
		double grossProfit = Country.round2(cart.getDouble("total_value") - cart.getDouble("vat_total") - cart.getDouble("delivery_fee_after_discount"));
		return one(new JSONObject().put("order_code", order.getString("code")).put("id", order.getInt("id"))
				.put("total_value", cart.getDouble("total_value")).put("gross_profit", grossProfit));
	}

	private JSONObject order(Country c, JSONObject customer, String code) throws Exception {
		for (JSONObject o : c.mOrders) {
			if (o.getString("code").equals(code) && o.getString("customer_code").equals(customer.getString("code"))) return o;
		}
		throw new Fail(3, "Order not found.");
	}

	private JSONObject orderJson(Country c, JSONObject o) throws Exception {
		JSONObject cart = o.getJSONObject("cart");
		long expected = o.getLong("timestamp") + 60L * cart.getInt("delivery_time");
		return new JSONObject().put("order_code", o.getString("code")).put("payment_type_id", o.getInt("payment_type_id"))
				.put("customer_comment", o.optString("customer_comment")).put("total_value", cart.getDouble("total_value"))
				.put("delivery_area_id", o.getInt("delivery_area_id")).put("subtotal", cart.getDouble("subtotal"))
				.put("calculated_total", cart.getDouble("total_value")).put("service_fee", cart.getDouble("service_fee_total"))
				.put("delivery_fee", cart.getDouble("delivery_fee_after_discount")).put("delivery_time", cart.getInt("delivery_time"))
				.put("minimum_delivery_value", cart.getDouble("minimum_delivery_value")).put("vat", cart.getDouble("vat_total"))
				.put("voucher_code", o.optString("voucher_code")).put("free_gift", cart.optString("free_gift"))
				.put("tracking_identifier", o.getString("code")).put("tracking_id", o.optInt("id"))
				.put("expected_delivery_time", java.time.Instant.ofEpochSecond(expected).atZone(c.mZone).format(Country.DATE_TIME))
				.put("timestamp", o.getLong("timestamp")).put("products", cart.getJSONArray("order_products"))
				.put("vendor", one(c.vendorJson(c.mVendors.get(o.getString("vendor_code")))));
	}

	private Object orderSearch(Country c, Map<String, String> p) throws Exception {
		JSONObject customer = customer(c, p, "customer_code");
		List<JSONObject> orders = new ArrayList<JSONObject>();
		for (JSONObject o : c.mOrders) if (o.getString("customer_code").equals(customer.getString("code"))) orders.add(o);
		Collections.sort(orders, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("timestamp"), a.optLong("timestamp"));
			}
		});
		Map<String, JSONObject> byVendor = new LinkedHashMap<String, JSONObject>();
		for (JSONObject o : orders) {
			JSONObject entry = byVendor.get(o.getString("vendor_code"));
			if (entry == null) {
				entry = c.vendorJson(c.mVendors.get(o.getString("vendor_code"))).put("orders", new JSONArray());
				byVendor.put(o.getString("vendor_code"), entry);
			}
			entry.getJSONArray("orders").put(new JSONObject().put("code", o.getString("code")).put("order_code", o.getString("code"))
					.put("total_value", o.getJSONObject("cart").getDouble("total_value")).put("timestamp", o.getLong("timestamp")));
		}
		return nonEmpty(array(new ArrayList<JSONObject>(byVendor.values())), "You have no orders yet.");
	}
}
