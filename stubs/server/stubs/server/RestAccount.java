// Stand-in for world B's customer calls of the REST API (customers, e-mail check, passwords and their reset, social login, newsletter, mobile phone and its SMS verification, addresses, wallet and saved cards), on RestApi's server and the same customers of data.json (world B's extras per customer in "rest_accounts").
package stubs.server;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

class RestAccount {

	static final String CALLS = "customers(/.*)?|social-login|newsletter/subscribe|wallet/balance|payments/adyen/cards(/\\d+)?";
	/** Where the reset e-mail's link points: the app opens it (DeepLinkActivity). */
	static final String RESET_LINK = "http://app.example/reset_password?password_reset_token=";

	private final RestApi mRest;
	private final JSONObject mData;
	private final Random mRandom = new Random();
	/** Per customer (by code): the SMS code last sent, the reset token, the help calls asked for. */
	private final Map<String, String> mSmsCodes = new HashMap<String, String>();
	private final Map<String, JSONObject> mResetTokens = new HashMap<String, JSONObject>();

	RestAccount(RestApi rest, JSONObject data) {
		mRest = rest;
		mData = data;
	}

	/** The SMS code last sent to the mobile number (as its owner reads it), null when none. */
	synchronized String smsCode(String mobile) {
		for (Map.Entry<String, String> e : mSmsCodes.entrySet()) if (e.getKey().endsWith(":" + Country.mobileDigits(mobile))) return e.getValue();
		return null;
	}

	/** The link of the last reset e-mail sent to the address, null when none. */
	synchronized String resetLink(String email) throws Exception {
		String link = null;
		for (Map.Entry<String, JSONObject> e : mResetTokens.entrySet()) if (e.getValue().getString("email").equalsIgnoreCase(email)) link = RESET_LINK + e.getKey();
		return link;
	}

	/** World B's extras of a customer (wallet, saved cards, newsletter, social logins), made on first use. */
	private JSONObject extras(JSONObject customer) throws Exception {
		JSONObject all = mData.getJSONObject("rest_accounts");
		if (!all.has(customer.getString("code"))) all.put(customer.getString("code"), new JSONObject());
		JSONObject o = all.getJSONObject(customer.getString("code"));
		if (!o.has("cards")) o.put("cards", new JSONArray());
		return o;
	}

	/** The customer's saved cards. */
	JSONArray cards(JSONObject customer) throws Exception {
		return extras(customer).getJSONArray("cards");
	}

	private static JSONObject customer(RestApi.Token token) throws RestApi.Refused {
		if (token == null || token.customer == null) throw new RestApi.Refused(401, "InsufficientAuthenticationException", "Please log in.");
		return token.customer;
	}

	private static String param(Map<String, String> p, String key) {
		return p.get(key) == null ? "" : p.get(key).trim();
	}

	Object answer(Country c, String call, String method, Map<String, String> p, JSONObject body, RestApi.Token token, boolean include) throws Exception {
		String m = method + " " + call;
		if (m.equals("GET customers")) return customerJson(c, customer(token), null);
		if (m.equals("POST customers")) return register(c, p);
		if (m.equals("PUT customers")) return update(c, customer(token), p, token);
		if (m.equals("POST customers/email-check")) {
			JSONObject u = c.customerByEmail(param(p, "email"));
			return new JSONObject().put("is_registered", u != null).put("has_password", u != null && u.has("password_md5"));
		}
		if (m.equals("PUT customers/password")) {
			JSONObject u = customer(token);
			if (!u.has("password_md5") || !u.getString("password_md5").equals(Country.md5(param(p, "old_password")))) {
				throw new RestApi.Refused(400, "ApiInvalidPasswordException", "The current password is wrong.");
			}
			password(u, param(p, "new_password"));
			return customerJson(c, u, token);
		}
		if (method.equals("GET") && (call + "/").startsWith("customers/forgot_password/")) {
			// an empty e-mail comes as the bare call (the trailing slash is dropped)
			JSONObject u = c.customerByEmail(java.net.URLDecoder.decode(call.replaceFirst("^customers/forgot_password/?", ""), "UTF-8"));
			if (u == null) throw new RestApi.Refused(404, "ApiCustomerNotFoundException", "There is no customer with this e-mail address.");
			mResetTokens.values().remove(u);
			// The new token is only kept in memory for resetLink to read; no e-mail goes out.
			mResetTokens.put(UUID.randomUUID().toString().replace("-", ""), u);
			return true;
		}
		if (m.equals("POST customers/reset")) {
			if (!p.containsKey("password_reset_token")) {
				sendSms(c, customer(token));
				return new JSONObject();
			}
			JSONObject u = mResetTokens.remove(param(p, "password_reset_token"));
			if (u == null) throw new RestApi.Refused(400, "ApiInvalidTokenException", "This link to reset the password is no longer valid.");
			password(u, param(p, "new_password"));
			return new JSONObject();
		}
		if (m.equals("POST social-login")) return socialLogin(c, p);
		if (m.equals("POST newsletter/subscribe")) {
			JSONObject u = c.customerByEmail(param(p, "email"));
			if (u != null) extras(u).put("newsletter_city_id", param(p, "city_id"));
			return "subscribed";
		}
		if (m.equals("PUT customers/mobilephone")) {
			JSONObject u = customer(token), other = c.customerByMobile(param(p, "mobile_number"), param(p, "mobile_country_code"));
			if (other != null && other != u) throw new RestApi.Refused(400, "ApiCustomerAlreadyExistsException", "This mobile number is already registered.");
			if (!Country.mobileDigits(param(p, "mobile_number")).equals(Country.mobileDigits(u.optString("mobile")))) {
				u.put("mobile", param(p, "mobile_number")).put("mobile_country_code", param(p, "mobile_country_code")).put("mobile_verified", false);
			}
			if (!u.optBoolean("mobile_verified")) sendSms(c, u);
			return customerJson(c, u, include ? token : null);
		}
		if (m.equals("GET customers/verification")) return new JSONObject().put("is_verified", customer(token).optBoolean("mobile_verified"));
		if (m.equals("POST customers/verification")) {
			JSONObject u = customer(token);
			String sent = mSmsCodes.get(smsKey(u));
			if (sent == null || !sent.equals(param(p, "confirmation_code"))) throw new RestApi.Refused(400, "ApiInvalidVerificationCodeException", "The code is wrong.");
			mSmsCodes.remove(smsKey(u));
			u.put("mobile_verified", true).put("updated_at", c.nowText());
			return new JSONObject().put("is_verified", true);
		}
		if (m.equals("POST customers/request-help")) {
			// the verification call: the phone's owner answers it, which confirms the number (the app polls the status meanwhile)
			JSONObject u = customer(token);
			if (u.optString("mobile").length() == 0) throw new RestApi.Refused(400, "ApiInvalidParameterException", "Please enter your mobile number first.");
			extras(u).put("help_requests", extras(u).optInt("help_requests") + 1).put("help_topic", param(p, "topic"));
			mSmsCodes.remove(smsKey(u));
			u.put("mobile_verified", true).put("updated_at", c.nowText());
			return new JSONObject();
		}
		if (call.startsWith("customers/addresses")) return addresses(c, customer(token), method, call, p, body);
		if (m.equals("GET wallet/balance")) return new JSONObject().put("balance", extras(customer(token)).optInt("wallet_balance"));
		if (m.equals("GET payments/adyen/cards")) return extras(customer(token)).getJSONArray("cards");
		if (method.equals("DELETE") && call.startsWith("payments/adyen/cards/")) {
			JSONArray cards = extras(customer(token)).getJSONArray("cards");
			for (int i = 0; i < cards.length(); i++) {
				if (call.endsWith("/" + cards.getJSONObject(i).getLong("id"))) {
					cards.remove(i);
					return new JSONObject();
				}
			}
			throw new RestApi.Refused(404, "ApiObjectNotFoundException", "This card was not found.");
		}
		throw new RestApi.Refused(405, "ApiMethodNotAllowedException", "Method " + method + " is not allowed here.");
	}

	// ---- customers ----

	/** The customer as world B reads it (UserData: a flat object of strings), with a token when one was issued. */
	private JSONObject customerJson(Country c, JSONObject u, RestApi.Token token) throws Exception {
		JSONObject x = extras(u);
		JSONObject o = new JSONObject().put("id", u.getString("code")).put("email", u.getString("email"))
				.put("first_name", u.getString("firstname")).put("last_name", u.getString("lastname"))
				.put("mobile_number", u.optString("mobile")).put("mobile_country_code", u.optString("mobile_country_code"))
				.put("sms_verification_needed", c.mConfig.optBoolean("customer_mobile_confirmation") && u.optString("mobile").length() > 0 && !u.optBoolean("mobile_verified"))
				.put("can_change_password", u.has("password_md5")).put("wallet_balance", x.optInt("wallet_balance"));
		JSONObject social = new JSONObject();
		for (Iterator<String> keys = x.optJSONObject("social") == null ? new JSONObject().keys() : x.getJSONObject("social").keys(); keys.hasNext();) {
			social.put(keys.next(), new JSONObject().put("connected", true));
		}
		o.put("social_login", social);
		if (token != null) o.put("oauth_access_token", mRest.tokenJson(token, "", ""));
		return o;
	}

	private static void password(JSONObject u, String password) throws Exception {
		if (password.length() < 4) throw new RestApi.Refused(400, "ApiInvalidPasswordException", "The password must have at least 4 characters.");
		u.put("password_md5", Country.md5(password));
	}

	private JSONObject register(Country c, Map<String, String> p) throws Exception {
		String email = param(p, "email");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new RestApi.Refused(400, "ApiInvalidParameterException", "Please enter a valid e-mail address.");
		if (c.customerByEmail(email) != null) throw new RestApi.Refused(400, "ApiCustomerAlreadyExistsException", "A customer with this e-mail address is already registered.");
		if (param(p, "mobile_number").length() > 0 && c.customerByMobile(param(p, "mobile_number"), param(p, "mobile_country_code")) != null) {
			throw new RestApi.Refused(400, "ApiCustomerAlreadyExistsException", "A customer with this mobile number is already registered.");
		}
		JSONObject u = new JSONObject().put("code", c.mCode + "-C" + (c.mNextId++)).put("email", email).put("addresses", new JSONArray())
				.put("firstname", param(p, "first_name")).put("lastname", param(p, "last_name")).put("mobile", param(p, "mobile_number"))
				.put("mobile_country_code", param(p, "mobile_country_code")).put("mobile_verified", false).put("reference_code", "")
				.put("created_at", c.nowText()).put("registered_on", "Android");
		password(u, param(p, "password"));
		c.mCustomers.add(u);
		return customerJson(c, u, null);
	}

	private JSONObject update(Country c, JSONObject u, Map<String, String> p, RestApi.Token token) throws Exception {
		if (p.containsKey("email") && !param(p, "email").equalsIgnoreCase(u.getString("email"))) {
			if (c.customerByEmail(param(p, "email")) != null) throw new RestApi.Refused(400, "ApiCustomerAlreadyExistsException", "A customer with this e-mail address is already registered.");
			u.put("email", param(p, "email"));
		}
		if (p.containsKey("first_name")) u.put("firstname", param(p, "first_name"));
		if (p.containsKey("last_name")) u.put("lastname", param(p, "last_name"));
		if (p.containsKey("mobile_number") && !Country.mobileDigits(param(p, "mobile_number")).equals(Country.mobileDigits(u.optString("mobile")))) {
			u.put("mobile", param(p, "mobile_number")).put("mobile_verified", false);
			if (p.containsKey("mobile_country_code")) u.put("mobile_country_code", param(p, "mobile_country_code"));
		}
		u.put("updated_at", c.nowText());
		return customerJson(c, u, token);
	}

	/** The stand-in Facebook login's token names the Facebook user ("standin-{user id}-..."); a known user's e-mail picks the customer, a new one is registered. */
	private JSONObject socialLogin(Country c, Map<String, String> p) throws Exception {
		String[] parts = param(p, "social_token").split("-");
		JSONObject user = parts.length < 2 ? null : mData.getJSONObject("facebook_users").optJSONObject(parts[1]);
		if (!param(p, "platform").equals("facebook") || user == null) throw new RestApi.Refused(400, "ApiSocialUnverifiedAccountException", "ApiSocialUnverifiedAccountException");
		JSONObject u = c.customerByEmail(user.getString("email"));
		if (u == null) {
			u = new JSONObject().put("code", c.mCode + "-C" + (c.mNextId++)).put("email", user.getString("email")).put("addresses", new JSONArray())
					.put("firstname", user.getString("first_name")).put("lastname", user.getString("last_name")).put("mobile", "")
					.put("mobile_country_code", "").put("mobile_verified", false).put("reference_code", "").put("created_at", c.nowText()).put("registered_on", "Android");
			c.mCustomers.add(u);
		}
		if (!extras(u).has("social")) extras(u).put("social", new JSONObject());
		extras(u).getJSONObject("social").put("facebook", parts[1]);
		u.put("lastlogin", c.nowText());
		return customerJson(c, u, mRest.issue(c, u));
	}

	private String smsKey(JSONObject u) throws Exception {
		return u.getString("code") + ":" + Country.mobileDigits(u.optString("mobile"));
	}

	private void sendSms(Country c, JSONObject u) throws Exception {
		if (u.optString("mobile").length() == 0) throw new RestApi.Refused(400, "ApiInvalidParameterException", "Please enter your mobile number first.");
		// The code is only kept in memory for smsCode to read; no message goes to the phone.
		mSmsCodes.put(smsKey(u), String.valueOf(1000 + mRandom.nextInt(9000)));
	}

	// ---- addresses ----

	private JSONObject addressJson(Country c, JSONObject a, JSONObject vendor) throws Exception {
		JSONObject o = c.addressJson(a);
		JSONObject area = c.mAreas.get(a.optInt("area_id"));
		String formatted = a.optString("address_line1");
		for (String key : new String[] { "address_line2", "postcode" }) if (a.optString(key).length() > 0) formatted += ", " + a.getString(key);
		o.put("formatted_address", formatted + (area != null ? ", " + area.getString("title") : "")).put("is_default", "1".equals(a.optString("position")));
		if (area != null) o.put("area", RestApi.areaJson(c, area, false));
		if (vendor != null) o.put("is_available", c.coversAddress(vendor, a));
		return o;
	}

	private Object addresses(Country c, JSONObject u, String method, String call, Map<String, String> p, JSONObject body) throws Exception {
		if (!u.has("addresses")) u.put("addresses", new JSONArray());
		JSONArray list = u.getJSONArray("addresses");
		String id = call.replaceFirst("^customers/addresses/?", "");
		// the app lists with the vendor id as vendor_id (-1 for none): each address then says whether the vendor delivers there
		if (method.equals("GET") && id.length() == 0) {
			JSONObject vendor = null;
			for (JSONObject v : c.mVendors.values()) if (String.valueOf(RestApi.vendorId(c, v)).equals(param(p, "vendor_id"))) vendor = v;
			JSONArray result = new JSONArray();
			for (JSONObject a : Country.list(list)) result.put(addressJson(c, a, vendor));
			return result;
		}
		JSONObject address = id.matches("\\d+") ? c.addressOf(u, Integer.parseInt(id)) : null;
		if (method.equals("POST") && id.length() == 0) {
			address = new JSONObject().put("id", c.mNextId++).put("position", String.valueOf(list.length() + 1));
			fill(c, address, p);
			list.put(address);
			return addressJson(c, address, null);
		}
		if (address == null) throw new RestApi.Refused(404, "ApiObjectNotFoundException", "This address was not found.");
		if (method.equals("PUT")) {
			fill(c, address, p);
			return addressJson(c, address, null);
		}
		if (method.equals("DELETE")) {
			for (int i = 0; i < list.length(); i++) if (list.getJSONObject(i) == address) list.remove(i);
			return new JSONObject();
		}
		throw new RestApi.Refused(405, "ApiMethodNotAllowedException", "Method " + method + " is not allowed here.");
	}

	/** Takes the posted address fields; the area (area_id, else the city's area nearest to latitude/longitude) must be the country's. */
	private static void fill(Country c, JSONObject address, Map<String, String> p) throws Exception {
		for (String key : new String[] { "address_line1", "address_line2", "address_other", "postcode", "latitude", "longitude" }) {
			if (p.containsKey(key)) address.put(key, param(p, key));
		}
		int area = param(p, "area_id").matches("\\d+") ? Integer.parseInt(param(p, "area_id")) : address.optInt("area_id");
		if (area == 0 && address.optString("latitude").length() > 0) {
			area = c.nearestArea(0, Double.parseDouble(address.getString("latitude")), Double.parseDouble(address.getString("longitude")));
		}
		if (!c.mAreas.containsKey(area)) throw new RestApi.Refused(400, "ApiLocationInvalidException", "Please choose an area.");
		if (address.optString("address_line1").length() == 0) throw new RestApi.Refused(400, "ApiInvalidParameterException", "Please enter the street and number.");
		address.put("area_id", area).put("city_id", c.mAreas.get(area).getInt("city_id"));
	}
}
