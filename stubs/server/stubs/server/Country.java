// Stand-in for the app server's data of one country: the seed data of data.json plus what the calls store (sessions, customers, addresses, orders, ratings), and the server's rules (delivery coverage, opening hours, cart totals, vouchers).
package stubs.server;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

class Country {

	static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Pattern ORDER_PRODUCT = Pattern.compile("order_products\\[(\\d+)\\]\\[(.+)\\]");

	/** One menu entry: the variation with the product, category and menu around it. */
	static final class Item {
		JSONObject menu, category, product, variation;
	}

	/** One cart line as posted in order_products[i][...] (or seeded). */
	static final class Line {
		int variationId = -1;
		int quantity = 0;
		final List<Opt> opts = new ArrayList<Opt>();
	}

	/** A chosen choice or topping: kind "choice"/"topping", side "" (default) or "left"/"right" (half). */
	static final class Opt {
		final String kind, side;
		final int id;

		Opt(String kind, String side, int id) {
			this.kind = kind;
			this.side = side;
			this.id = id;
		}
	}

	final String mCode;
	final JSONObject mData;
	final JSONObject mConfig;
	final double mFactor;
	final ZoneId mZone;
	final Map<Integer, JSONObject> mCities = new LinkedHashMap<Integer, JSONObject>();
	final Map<Integer, JSONObject> mAreas = new LinkedHashMap<Integer, JSONObject>();
	final Map<String, JSONObject> mVendors = new LinkedHashMap<String, JSONObject>();
	final Map<Integer, JSONObject> mPayments = new LinkedHashMap<Integer, JSONObject>();
	final Map<Integer, JSONObject> mMenus = new HashMap<Integer, JSONObject>();
	final Map<Integer, JSONObject> mOptionals = new LinkedHashMap<Integer, JSONObject>();
	final Map<Integer, JSONObject> mOptionProducts = new HashMap<Integer, JSONObject>();
	final Map<Integer, JSONObject> mOptionalOfProduct = new HashMap<Integer, JSONObject>();
	final Map<Integer, Item> mVariations = new HashMap<Integer, Item>();
	final Map<Integer, Item> mProducts = new HashMap<Integer, Item>();
	final List<JSONObject> mVouchers = new ArrayList<JSONObject>();
	final List<JSONObject> mPages = new ArrayList<JSONObject>();
	final List<JSONObject> mCustomers = new ArrayList<JSONObject>();
	final List<JSONObject> mOrders = new ArrayList<JSONObject>();
	final Map<String, JSONObject> mCustomerTokens = new HashMap<String, JSONObject>();
	final java.time.Duration mClockOffset;
	int mNextId = 100;
	int mNextOrder = 1001;

	Country(JSONObject data, JSONObject root) throws Exception {
		mData = data;
		mCode = data.getString("code");
		mConfig = data.getJSONObject("configuration");
		mFactor = data.getDouble("price_factor");
		mZone = ZoneId.of(mConfig.getString("timezone"));
		String clock = System.getProperty("stubs.server.clock", "");
		mClockOffset = clock.length() == 0 ? java.time.Duration.ZERO : java.time.Duration.between(ZonedDateTime.now(mZone), LocalDateTime.parse(clock).atZone(mZone));
		for (JSONObject o : list(data.getJSONArray("cities"))) mCities.put(o.getInt("id"), o);
		for (JSONObject o : list(data.getJSONArray("areas"))) mAreas.put(o.getInt("id"), o);
		for (JSONObject o : list(data.getJSONArray("payment_types"))) mPayments.put(o.getInt("id"), o);
		for (JSONObject o : list(data.getJSONArray("vendors"))) mVendors.put(o.getString("code"), o);
		for (JSONObject o : list(root.getJSONArray("menu_optionals"))) {
			mOptionals.put(o.getInt("id"), o);
			for (JSONObject p : list(o.getJSONArray("products"))) {
				mOptionProducts.put(p.getInt("id"), p);
				mOptionalOfProduct.put(p.getInt("id"), o);
			}
		}
		for (JSONObject menu : list(root.getJSONArray("menus"))) {
			mMenus.put(menu.getInt("id"), menu);
			for (JSONObject category : list(menu.getJSONArray("categories"))) {
				for (JSONObject product : list(category.getJSONArray("products"))) {
					for (JSONObject variation : list(product.getJSONArray("variations"))) {
						Item item = new Item();
						item.menu = menu;
						item.category = category;
						item.product = product;
						item.variation = variation;
						mVariations.put(variation.getInt("id"), item);
						if (!mProducts.containsKey(product.getInt("id"))) mProducts.put(product.getInt("id"), item);
					}
				}
			}
		}
		mVouchers.addAll(list(root.getJSONArray("vouchers")));
		mVouchers.addAll(list(data.optJSONArray("vouchers")));
		mPages.addAll(list(data.optJSONArray("cms_pages")));
		mPages.addAll(list(root.getJSONArray("cms_pages")));
		for (JSONObject c : list(data.getJSONArray("customers"))) {
			c.put("password_md5", md5(c.getString("password")));
			c.remove("password");
			for (JSONObject a : list(c.optJSONArray("addresses"))) mNextId = Math.max(mNextId, a.getInt("id") + 1);
			mCustomers.add(c);
		}
		for (JSONObject o : list(data.getJSONArray("orders"))) {
			JSONObject customer = customerByCode(o.getString("customer"));
			JSONObject vendor = mVendors.get(o.getString("vendor_code"));
			List<Line> lines = new ArrayList<Line>();
			for (JSONObject l : list(o.getJSONArray("order_products"))) lines.add(seedLine(l));
			JSONObject address = addressOf(customer, o.getInt("customer_address_id"));
			o.put("customer_code", customer.getString("code")).put("id", mNextId++);
			o.put("delivery_area_id", address.getInt("area_id"));
			o.put("timestamp", LocalDateTime.parse(o.getString("date"), DATE_TIME).atZone(mZone).toEpochSecond());
			o.put("cart", calculate(vendor, lines, o.optString("voucher_code", ""), null));
			mOrders.add(o);
			mNextOrder = Math.max(mNextOrder, Integer.parseInt(o.getString("code").replaceAll("\\D", "")) + 1);
		}
	}

	static List<JSONObject> list(JSONArray array) throws Exception {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) result.add(array.getJSONObject(i));
		return result;
	}

	static boolean contains(JSONArray array, Object value) {
		for (int i = 0; array != null && i < array.length(); i++) {
			if (String.valueOf(array.opt(i)).equals(String.valueOf(value))) return true;
		}
		return false;
	}

	static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, digest));
	}

	static double round2(double value) {
		return Math.round(value * 100) / 100.0;
	}

	double money(double base) {
		return round2(base * mFactor);
	}

	String formatMoney(double value) {
		return mConfig.optString("currency_symbol") + String.format(Locale.US, "%." + mConfig.optInt("nf_decimal_digits", 2) + "f", value);
	}

	/** The country's time: the real clock, or (system property stubs.server.clock, a local date-time) a clock set to it at the start that runs on from there. */
	ZonedDateTime now() {
		return ZonedDateTime.now(mZone).plus(mClockOffset);
	}

	String nowText() {
		return now().format(DATE_TIME);
	}

	/** Language key of the request ("lang" as "ID_en" or "en"), else of the country's default language. */
	String languageKey(String lang) {
		if (lang == null || lang.length() == 0) lang = mConfig.optString("language_code");
		if (lang.contains("_")) lang = lang.substring(lang.indexOf('_') + 1);
		return lang.length() > 2 ? lang.substring(0, 2).toLowerCase(Locale.US) : lang.toLowerCase(Locale.US);
	}

	// ---- opening hours and coverage ----

	boolean isOpen(JSONArray schedule) throws Exception {
		ZonedDateTime now = now();
		LocalTime time = now.toLocalTime();
		for (JSONObject s : list(schedule)) {
			if (!"delivering".equals(s.optString("type"))) continue;
			if (s.has("weekday") && s.getInt("weekday") != now.getDayOfWeek().getValue()) continue;
			if (s.optBoolean("all_day")) return true;
			LocalTime start = LocalTime.parse(s.getString("start_hour"));
			LocalTime stop = LocalTime.parse(s.optString("stop_hour", "00:00:00"));
			boolean open = stop.isAfter(start) ? !time.isBefore(start) && time.isBefore(stop) : !time.isBefore(start) || time.isBefore(stop);
			if (open) return true;
		}
		return false;
	}

	boolean isDelivering(JSONObject vendor) throws Exception {
		return !vendor.optBoolean("temporarily_closed") && isOpen(vendor.optJSONArray("schedule"));
	}

	/** Whether the vendor delivers to the area (or its main area) or to the point (polygon or radius). */
	boolean covers(JSONObject vendor, int areaId, Double lat, Double lng) throws Exception {
		JSONObject delivery = vendor.getJSONObject("delivery");
		JSONObject area = mAreas.get(areaId);
		if (delivery.has("areas")) {
			// a point (the app sends an area's coordinates in checkout) lies in the nearest known area
			if (area == null && lat != null && lng != null) area = mAreas.get(nearestArea(0, lat, lng));
			return area != null && (contains(delivery.getJSONArray("areas"), area.getInt("id")) || contains(delivery.getJSONArray("areas"), area.getInt("area_id")));
		}
		if (lat == null || lng == null) {
			if (area == null) return false;
			lat = area.getDouble("latitude");
			lng = area.getDouble("longitude");
		}
		if (delivery.has("radius_km")) {
			return distanceKm(lat, lng, vendor.getDouble("latitude"), vendor.getDouble("longitude")) <= delivery.getDouble("radius_km");
		}
		JSONArray polygon = delivery.getJSONArray("polygon");
		boolean inside = false;
		for (int i = 0, j = polygon.length() - 1; i < polygon.length(); j = i++) {
			double yi = polygon.getJSONArray(i).getDouble(0), xi = polygon.getJSONArray(i).getDouble(1);
			double yj = polygon.getJSONArray(j).getDouble(0), xj = polygon.getJSONArray(j).getDouble(1);
			if ((yi > lat) != (yj > lat) && lng < (xj - xi) * (lat - yi) / (yj - yi) + xi) inside = !inside;
		}
		return inside;
	}

	boolean coversAddress(JSONObject vendor, JSONObject address) throws Exception {
		Double lat = address.has("latitude") ? Double.valueOf(address.getString("latitude")) : null;
		Double lng = address.has("longitude") ? Double.valueOf(address.getString("longitude")) : null;
		return covers(vendor, address.getInt("area_id"), lat, lng);
	}

	static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The area of the city (of any city for 0) nearest to the point (0 when the city has none). */
	int nearestArea(int cityId, double lat, double lng) throws Exception {
		int best = 0;
		double bestDistance = Double.MAX_VALUE;
		for (JSONObject a : mAreas.values()) {
			if (cityId != 0 && a.getInt("city_id") != cityId) continue;
			double d = distanceKm(lat, lng, a.getDouble("latitude"), a.getDouble("longitude"));
			if (d < bestDistance) {
				bestDistance = d;
				best = a.getInt("id");
			}
		}
		return best;
	}

	/** Areas whose postcode list holds the postcode's outward part ("EC1R 1UL" or "EC1R"). */
	List<JSONObject> areasByPostcode(String postcode) throws Exception {
		String wanted = postcode.toUpperCase(Locale.US).replaceAll("[^A-Z0-9]", "");
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject a : mAreas.values()) {
			JSONArray codes = a.optJSONArray("postcodes");
			for (int i = 0; codes != null && i < codes.length(); i++) {
				String code = codes.getString(i).toUpperCase(Locale.US).replaceAll("[^A-Z0-9]", "");
				String rest = wanted.startsWith(code) ? wanted.substring(code.length()) : null;
				if (rest != null && (rest.length() == 0 || rest.matches("[0-9][A-Z]{2}"))) {
					result.add(a);
					break;
				}
			}
		}
		return result;
	}

	// ---- JSON as the client reads it ----

	JSONObject cityJson(JSONObject c) throws Exception {
		return new JSONObject().put("id", c.getInt("id")).put("title", c.getString("title"))
				.put("latitude", c.getDouble("latitude")).put("longitude", c.getDouble("longitude"));
	}

	JSONObject areaJson(JSONObject a) throws Exception {
		JSONArray codes = a.optJSONArray("postcodes");
		return new JSONObject().put("id", a.getInt("id")).put("area_id", a.getInt("area_id")).put("city_id", a.getInt("city_id"))
				.put("title", a.getString("title")).put("latitude", a.getDouble("latitude")).put("longitude", a.getDouble("longitude"))
				.put("postcode", codes != null && codes.length() > 0 ? codes.getString(0) : "");
	}

	JSONObject paymentJson(JSONObject p) throws Exception {
		return new JSONObject().put("id", p.getInt("id")).put("code", p.getString("code")).put("title", p.getString("title"))
				.put("show_change_for", p.optBoolean("show_change_for"));
	}

	JSONArray paymentsOf(JSONObject vendor) throws Exception {
		JSONArray result = new JSONArray();
		JSONArray ids = vendor.getJSONArray("payment_types");
		for (int i = 0; i < ids.length(); i++) result.put(paymentJson(mPayments.get(ids.getInt(i))));
		return result;
	}

	List<JSONObject> menusOf(JSONObject vendor) throws Exception {
		List<JSONObject> result = new ArrayList<JSONObject>();
		JSONArray ids = vendor.getJSONArray("menus");
		for (int i = 0; i < ids.length(); i++) result.add(mMenus.get(ids.getInt(i)));
		return result;
	}

	JSONObject vendorJson(JSONObject v) throws Exception {
		JSONObject o = new JSONObject();
		JSONArray ratings = v.getJSONArray("ratings");
		double sum = 0;
		for (JSONObject r : list(ratings)) sum += r.getDouble("rating");
		boolean hasVoucher = false;
		for (JSONObject voucher : mVouchers) hasVoucher |= voucherProblem(voucher, v, Double.MAX_VALUE, null) == null;
		boolean hasDeliveryMenu = false;
		for (JSONObject menu : menusOf(v)) hasDeliveryMenu |= "delivery".equals(menu.optString("menu_type"));
		JSONArray areas = v.getJSONObject("delivery").optJSONArray("areas");
		o.put("vendor_code", v.getString("code")).put("title", v.getString("title")).put("description", v.optString("description"))
				.put("delivering", isDelivering(v)).put("city_id", v.getInt("city_id")).put("area_id", areas != null ? areas.getInt(0) : 0)
				.put("address_line1", v.optString("address_line1")).put("address_line2", v.optString("address_line2"))
				.put("postcode", v.optString("postcode")).put("latitude", v.optDouble("latitude", 0)).put("longitude", v.optDouble("longitude", 0))
				.put("minimum_delivery_time", v.optInt("minimum_delivery_time"))
				.put("has_discount", v.getJSONArray("discounts").length() > 0).put("has_voucher", hasVoucher)
				.put("service_charge", 0).put("service_fee", v.optDouble("service_fee", 0))
				.put("delivery_fee", money(v.optDouble("delivery_fee", 0))).put("minimum_delivery_value", money(v.optDouble("minimum_order_value", 0)))
				.put("has_delivery_menu_active", hasDeliveryMenu).put("has_active_delivery_menu", hasDeliveryMenu)
				.put("filepath", v.optString("filepath")).put("vat_visible", v.optBoolean("vat_visible"))
				.put("deleted", false).put("active", true)
				.put("num_ratings", ratings.length()).put("avg_ratings", ratings.length() == 0 ? 0 : Math.round(sum / ratings.length() * 10) / 10.0)
				.put("menu_style", v.optString("menu_style"))
				.put("service_tax_enabled", v.optBoolean("service_tax_enabled")).put("service_tax_visible", v.optBoolean("service_tax_visible"))
				.put("payment_types", paymentsOf(v)).put("schedule", v.getJSONArray("schedule"))
				.put("food_characteristic", v.optString("food_characteristic")).put("cuisine", v.optString("cuisine"));
		return o;
	}

	JSONObject menuJson(JSONObject m) throws Exception {
		return new JSONObject().put("id", m.getInt("id")).put("title", m.getString("title")).put("menu_type", m.getString("menu_type"))
				.put("start_hour", m.getString("start_hour")).put("stop_hour", m.getString("stop_hour")).put("end_hour", m.getString("stop_hour"));
	}

	boolean isMenuOpen(JSONObject m) throws Exception {
		JSONArray schedule = new JSONArray().put(new JSONObject().put("type", "delivering")
				.put("start_hour", m.getString("start_hour")).put("stop_hour", m.getString("stop_hour")));
		return isOpen(schedule);
	}

	JSONObject optionalJson(JSONObject o) throws Exception {
		JSONArray products = new JSONArray();
		for (JSONObject p : list(o.getJSONArray("products"))) {
			products.put(new JSONObject().put("id", p.getInt("id")).put("title", p.getString("title"))
					.put("description", p.optString("description")).put("price", money(p.getDouble("price"))));
		}
		return new JSONObject().put("id", o.getInt("id")).put("title", o.getString("title")).put("type", o.getString("type"))
				.put("quantity_minimum", o.optInt("quantity_minimum")).put("quantity_maximum", o.optInt("quantity_maximum"))
				.put("products", products);
	}

	JSONObject productJson(JSONObject p) throws Exception {
		JSONArray variations = new JSONArray();
		for (JSONObject v : list(p.getJSONArray("variations"))) {
			JSONObject o = new JSONObject().put("id", v.getInt("id")).put("title", v.getString("title"))
					.put("price", money(v.getDouble("price"))).put("has_discount", v.has("discount_price"));
			if (v.has("discount_price")) o.put("discount_price", money(v.getDouble("discount_price")));
			JSONArray ids = v.optJSONArray("optionals");
			if (ids != null && ids.length() > 0) {
				JSONArray optionals = new JSONArray();
				for (int i = 0; i < ids.length(); i++) {
					optionals.put(new JSONObject().put("id", ids.getInt(i)).put("type", mOptionals.get(ids.getInt(i)).getString("type")));
				}
				o.put("optionals", optionals);
			}
			variations.put(o);
		}
		return new JSONObject().put("id", p.getInt("id")).put("title", p.getString("title")).put("description", p.optString("description"))
				.put("half_type", p.optString("half_type")).put("filepath", "").put("filefolder", "").put("product_variations", variations);
	}

	JSONObject discountJson(JSONObject d) throws Exception {
		JSONObject o = new JSONObject().put("id", d.getInt("id")).put("title", d.optString("title"))
				.put("description", d.optString("description")).put("discount_type", d.getString("discount_type"))
				.put("discount_amount", "amount".equals(d.getString("discount_type")) ? money(d.getDouble("discount_amount")) : d.optDouble("discount_amount", 0))
				.put("condition_type", d.optString("condition_type", "none")).put("condition_object_id", d.optInt("condition_object_id"))
				.put("discount_text", d.optString("discount_text")).put("minimum_order_value", money(d.optDouble("minimum_order_value", 0)));
		String type = d.optString("condition_type");
		if ("product".equals(type) || "productvariation".equals(type)) {
			Item item = "product".equals(type) ? mProducts.get(d.getInt("condition_object_id")) : mVariations.get(d.getInt("condition_object_id"));
			o.put("product_id", item.product.getInt("id")).put("menucategory_id", item.category.getInt("id"));
		} else if ("menucategory".equals(type)) {
			o.put("menucategory_id", d.getInt("condition_object_id"));
		}
		return o;
	}

	// ---- customers ----

	JSONObject customerByCode(String code) {
		for (JSONObject c : mCustomers) if (c.optString("code").equals(code)) return c;
		return null;
	}

	JSONObject customerByEmail(String email) {
		for (JSONObject c : mCustomers) if (c.optString("email").equalsIgnoreCase(email.trim())) return c;
		return null;
	}

	static String mobileDigits(String mobile) {
		return mobile == null ? "" : mobile.replaceAll("\\D", "").replaceFirst("^0+", "");
	}

	JSONObject customerByMobile(String mobile, String countryCode) {
		String wanted = mobileDigits(mobile);
		for (JSONObject c : mCustomers) {
			boolean sameCountry = countryCode == null || countryCode.length() == 0 || mobileDigits(countryCode).equals(mobileDigits(c.optString("mobile_country_code")));
			if (wanted.length() > 0 && sameCountry && wanted.equals(mobileDigits(c.optString("mobile")))) return c;
		}
		return null;
	}

	JSONObject customerByReferenceCode(String referenceCode) {
		for (JSONObject c : mCustomers) if (referenceCode.length() > 0 && c.optString("reference_code").equals(referenceCode)) return c;
		return null;
	}

	JSONObject addressOf(JSONObject customer, int id) throws Exception {
		for (JSONObject a : list(customer.optJSONArray("addresses"))) if (a.getInt("id") == id) return a;
		return null;
	}

	JSONObject addressJson(JSONObject a) throws Exception {
		JSONObject o = new JSONObject(a.toString());
		JSONObject city = mCities.get(a.getInt("city_id"));
		JSONObject area = mAreas.get(a.getInt("area_id"));
		o.put("city_title", city != null ? city.getString("title") : "").put("area_title", area != null ? area.getString("title") : "");
		return o;
	}

	JSONObject customerJson(JSONObject c, String token) throws Exception {
		JSONArray addresses = new JSONArray();
		for (JSONObject a : list(c.optJSONArray("addresses"))) addresses.put(addressJson(a));
		JSONObject o = new JSONObject().put("code", c.getString("code")).put("email", c.getString("email"))
				.put("firstname", c.getString("firstname")).put("lastname", c.getString("lastname"))
				.put("mobile", c.optString("mobile")).put("mobile_country_code", c.optString("mobile_country_code"))
				.put("mobile_verified", c.optBoolean("mobile_verified")).put("reference_code", c.optString("reference_code"))
				.put("language_id", c.optInt("language_id", 1)).put("deleted", "0")
				.put("created_at", c.optString("created_at")).put("updated_at", c.optString("updated_at", c.optString("created_at")))
				.put("lastlogin", c.optString("lastlogin")).put("addresses", addresses);
		if (token != null) o.put("customer_token", token);
		return o;
	}

	// ---- vouchers ----

	JSONObject voucherByCode(String code) {
		for (JSONObject v : mVouchers) if (v.optString("code").equalsIgnoreCase(code.trim())) return v;
		return null;
	}

	/** Why the voucher cannot be used (null when it can). */
	String voucherProblem(JSONObject voucher, JSONObject vendor, double orderValue, JSONObject customer) throws Exception {
		if (voucher.has("valid_until") && LocalDate.parse(voucher.getString("valid_until")).isBefore(now().toLocalDate())) {
			return "This voucher has expired.";
		}
		JSONArray vendors = voucher.optJSONArray("vendors");
		if (vendors != null && vendors.length() > 0 && !contains(vendors, vendor.getString("code"))) {
			return "This voucher cannot be used at " + vendor.getString("title") + ".";
		}
		double minimum = money(voucher.optDouble("minimum_order_value", 0));
		if (orderValue < minimum) return "This voucher needs an order of at least " + formatMoney(minimum) + ".";
		if (voucher.optBoolean("once_per_customer") && customer != null) {
			for (JSONObject order : mOrders) {
				if (order.getString("customer_code").equals(customer.getString("code"))
						&& order.optString("voucher_code").equalsIgnoreCase(voucher.getString("code"))) {
					return "You have already used this voucher.";
				}
			}
		}
		return null;
	}

	JSONObject checkVoucher(String code, JSONObject vendor, double orderValue, JSONObject customer) throws Exception {
		JSONObject voucher = voucherByCode(code);
		if (voucher == null) throw new ApiServer.Fail(4, "The voucher code " + code.trim() + " does not exist.");
		String problem = voucherProblem(voucher, vendor, orderValue, customer);
		if (problem != null) throw new ApiServer.Fail(4, problem);
		return voucher;
	}

	// ---- cart ----

	static List<Line> parseLines(Map<String, String> params) throws Exception {
		TreeMap<Integer, Line> lines = new TreeMap<Integer, Line>();
		try {
			// sorted keys: a line's options in the order of their index (no group allows ten or more)
			for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
				Matcher m = ORDER_PRODUCT.matcher(e.getKey());
				if (!m.matches()) continue;
				Line line = lines.get(Integer.valueOf(m.group(1)));
				if (line == null) lines.put(Integer.valueOf(m.group(1)), line = new Line());
				String[] parts = m.group(2).split("\\]\\[");
				int value = Integer.parseInt(e.getValue().trim());
				if (parts[0].equals("product_variation_id")) {
					line.variationId = value;
				} else if (parts[0].equals("quantity")) {
					line.quantity = value;
				} else if ((parts[0].equals("toppings") || parts[0].equals("choices")) && parts.length >= 3) {
					String kind = parts[0].equals("toppings") ? "topping" : "choice";
					boolean half = parts[1].equals("half");
					if (half && !(parts[2].equals("left") || parts[2].equals("right"))) throw new NumberFormatException(parts[2]);
					line.opts.add(new Opt(kind, half ? parts[2] : "", value));
				}
			}
		} catch (NumberFormatException e) {
			throw new ApiServer.Fail(4, "The order lines are not valid.");
		}
		return new ArrayList<Line>(lines.values());
	}

	static Line seedLine(JSONObject l) throws Exception {
		Line line = new Line();
		line.variationId = l.getInt("product_variation_id");
		line.quantity = l.getInt("quantity");
		addSeedOpts(line, l, "");
		JSONObject half = l.optJSONObject("half");
		if (half != null) {
			addSeedOpts(line, half.optJSONObject("left"), "left");
			addSeedOpts(line, half.optJSONObject("right"), "right");
		}
		return line;
	}

	private static void addSeedOpts(Line line, JSONObject o, String side) throws Exception {
		for (int i = 0; o != null && o.has("choices") && i < o.getJSONArray("choices").length(); i++) {
			line.opts.add(new Opt("choice", side, o.getJSONArray("choices").getInt(i)));
		}
		for (int i = 0; o != null && o.has("toppings") && i < o.getJSONArray("toppings").length(); i++) {
			line.opts.add(new Opt("topping", side, o.getJSONArray("toppings").getInt(i)));
		}
	}

	Item vendorItem(JSONObject vendor, int variationId) throws Exception {
		Item item = mVariations.get(variationId);
		return item != null && contains(vendor.getJSONArray("menus"), item.menu.getInt("id")) ? item : null;
	}

	/** Price of the chosen options of one unit; checks them against the variation's groups and their min/max. */
	private double optionsPrice(Item item, List<Opt> opts) throws Exception {
		String title = item.product.getString("title");
		String halfType = item.product.optString("half_type");
		JSONArray allowed = item.variation.optJSONArray("optionals");
		Map<String, Integer> counts = new HashMap<String, Integer>();
		Map<Integer, double[]> halves = new LinkedHashMap<Integer, double[]>();
		boolean anyHalf = false;
		double total = 0;
		for (Opt opt : opts) {
			JSONObject group = mOptionalOfProduct.get(opt.id);
			if (group == null || !contains(allowed, group.getInt("id")) || !group.getString("type").equals(opt.kind)) {
				throw new ApiServer.Fail(4, "An option you chose is not available for " + title + ".");
			}
			if (opt.side.length() > 0 && halfType.length() == 0) throw new ApiServer.Fail(4, title + " cannot be split in halves.");
			double price = money(mOptionProducts.get(opt.id).getDouble("price"));
			if (opt.side.length() > 0) {
				anyHalf = true;
				if (!halves.containsKey(group.getInt("id"))) halves.put(group.getInt("id"), new double[2]);
				halves.get(group.getInt("id"))[opt.side.equals("left") ? 0 : 1] += price;
			} else {
				total += price;
			}
			String key = group.getInt("id") + "/" + opt.side;
			counts.put(key, counts.containsKey(key) ? counts.get(key) + 1 : 1);
		}
		for (int i = 0; allowed != null && i < allowed.length(); i++) {
			JSONObject group = mOptionals.get(allowed.getInt(i));
			for (String side : anyHalf ? new String[] { "left", "right" } : new String[] { "" }) {
				Integer n = counts.get(group.getInt("id") + "/" + side);
				int count = n == null ? 0 : n;
				String where = side.length() > 0 ? " (" + side + " half)" : "";
				if (count < group.optInt("quantity_minimum")) {
					throw new ApiServer.Fail(4, "Please choose " + group.getString("title") + " for " + title + where + ".");
				}
				if (group.optInt("quantity_maximum") > 0 && count > group.getInt("quantity_maximum")) {
					throw new ApiServer.Fail(4, "Please choose at most " + group.getInt("quantity_maximum") + " of " + group.getString("title") + " for " + title + where + ".");
				}
			}
		}
		for (double[] half : halves.values()) {
			total += "A".equals(halfType) ? (half[0] + half[1]) / 2 : "B".equals(halfType) ? Math.max(half[0], half[1]) : half[0] + half[1];
		}
		return total;
	}

	private boolean discountMatches(JSONObject d, Item item) throws Exception {
		String type = d.optString("condition_type");
		int id = d.optInt("condition_object_id");
		return ("product".equals(type) && id == item.product.getInt("id"))
				|| ("productvariation".equals(type) && id == item.variation.getInt("id"))
				|| ("menucategory".equals(type) && id == item.category.getInt("id"));
	}

	/** cart/calculate: every total computed from the lines, the menu prices and the vendor's and voucher's rules. */
	JSONObject calculate(JSONObject vendor, List<Line> lines, String voucherCode, JSONObject customer) throws Exception {
		if (lines.isEmpty()) throw new ApiServer.Fail(4, "Your cart is empty.");
		JSONArray products = new JSONArray();
		JSONObject applied = null;
		double subtotal = 0, afterDiscount = 0;
		for (Line line : lines) {
			Item item = vendorItem(vendor, line.variationId);
			if (item == null) throw new ApiServer.Fail(4, "A product in your cart is not on the menu of " + vendor.getString("title") + ".");
			if (line.quantity < 1 || line.quantity > 99) throw new ApiServer.Fail(4, "Please choose a quantity from 1 to 99.");
			JSONObject variation = item.variation;
			double unit = round2(money(variation.getDouble("price")) + optionsPrice(item, line.opts));
			double after = variation.has("discount_price") ? unit * variation.getDouble("discount_price") / variation.getDouble("price") : unit;
			for (JSONObject d : list(vendor.getJSONArray("discounts"))) {
				if (!discountMatches(d, item)) continue;
				if ("percentage".equals(d.getString("discount_type"))) after = after * (1 - d.getDouble("discount_amount") / 100);
				if ("amount".equals(d.getString("discount_type"))) after = Math.max(0, after - money(d.getDouble("discount_amount")));
				if (applied == null) applied = d;
				break;
			}
			after = round2(after);
			subtotal += unit * line.quantity;
			afterDiscount += after * line.quantity;
			JSONArray optionals = new JSONArray();
			for (Opt opt : line.opts) {
				JSONObject p = mOptionProducts.get(opt.id);
				optionals.put(new JSONObject().put("id", opt.id).put("title", p.getString("title")).put("price", money(p.getDouble("price")))
						.put("type", opt.kind).put("configuration", opt.side.length() > 0 ? "half" : "[default]").put("position", opt.side));
			}
			products.put(new JSONObject().put("product_title", item.product.getString("title")).put("product_id", item.product.getInt("id"))
					.put("product_variation_id", variation.getInt("id")).put("product_variation_title", variation.getString("title"))
					.put("menu_category_title", item.category.getString("title")).put("price", unit).put("price_after_discount", after)
					.put("quantity", line.quantity).put("total_price", round2(after * line.quantity)).put("optionals", optionals));
		}
		boolean freeDelivery = false;
		String freeGift = "";
		double vendorDiscount = 0;
		for (JSONObject d : list(vendor.getJSONArray("discounts"))) {
			String condition = d.optString("condition_type", "none");
			if (!condition.equals("none") && !condition.equals("vendor")) continue;
			if (afterDiscount < money(d.optDouble("minimum_order_value", 0))) continue;
			String type = d.getString("discount_type");
			if (type.equals("percentage")) vendorDiscount += afterDiscount * d.getDouble("discount_amount") / 100;
			if (type.equals("amount")) vendorDiscount += money(d.getDouble("discount_amount"));
			if (type.equals("free-delivery")) freeDelivery = true;
			if (type.equals("text_freegift")) freeGift = d.optString("discount_text");
			if (applied == null || !applied.optString("condition_type", "none").matches("none|vendor")) applied = d;
		}
		afterDiscount = round2(Math.max(0, afterDiscount - vendorDiscount));
		JSONObject voucher = voucherCode == null || voucherCode.trim().length() == 0 ? null : checkVoucher(voucherCode, vendor, afterDiscount, customer);
		double voucherDiscount = 0;
		String voucherType = "", voucherText = "";
		if (voucher != null) {
			voucherType = voucher.getString("type");
			voucherText = voucher.optString("text");
			if (voucherType.equals("percentage")) voucherDiscount = round2(afterDiscount * voucher.getDouble("value") / 100);
			if (voucherType.equals("amount")) voucherDiscount = Math.min(money(voucher.getDouble("value")), afterDiscount);
			if (voucherType.equals("free-delivery")) freeDelivery = true;
		}
		double afterVoucher = round2(afterDiscount - voucherDiscount);
		double deliveryFee = money(vendor.optDouble("delivery_fee", 0));
		double deliveryAfter = freeDelivery ? 0 : deliveryFee;
		double serviceFee = vendor.optDouble("service_fee", 0);
		double serviceFeeTotal = round2(afterVoucher * serviceFee / 100);
		double serviceTax = mConfig.optBoolean("service_tax_enabled_globally") && vendor.optBoolean("service_tax_enabled") ? vendor.optDouble("service_tax", 0) : 0;
		double serviceTaxTotal = round2(afterVoucher * serviceTax / 100);
		double total = round2(afterVoucher + deliveryAfter + serviceFeeTotal + serviceTaxTotal);
		double vat = mData.optDouble("vat", 0);
		JSONObject cart = new JSONObject().put("vendor_code", vendor.getString("code"))
				.put("delivery_time", vendor.optInt("minimum_delivery_time")).put("vat", vat).put("vat_total", round2(total * vat / (100 + vat)))
				.put("subtotal", round2(subtotal)).put("subtotal_after_discount", afterDiscount)
				.put("voucher_code", voucher != null ? voucher.getString("code") : "").put("voucher_discount", voucherDiscount)
				.put("voucher_type", voucherType).put("voucher_text", voucherText).put("subtotal_after_voucher", afterVoucher)
				.put("delivery_fee", deliveryFee).put("delivery_fee_after_discount", deliveryAfter)
				.put("service_fee", serviceFee).put("service_fee_total", serviceFeeTotal)
				.put("service_tax", serviceTax).put("servicetax_total", serviceTaxTotal)
				.put("total_value", total).put("minimum_delivery_value", money(vendor.optDouble("minimum_order_value", 0)))
				.put("has_discount", applied != null).put("free_gift", freeGift);
		if (applied != null) {
			JSONObject d = discountJson(applied);
			cart.put("title", d.optString("title")).put("discount_type", d.optString("discount_type"))
					.put("discount_value", d.optDouble("discount_amount")).put("description", d.optString("description"))
					.put("condition_type", d.optString("condition_type")).put("condition_object_id", d.optInt("condition_object_id"))
					.put("discount_text", d.optString("discount_text")).put("id", d.optInt("id"))
					.put("product_id", d.optInt("product_id")).put("menucategory_id", d.optInt("menucategory_id"));
		}
		return cart.put("order_products", products);
	}
}
