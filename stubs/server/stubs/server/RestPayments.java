// Stand-in for world B's card payments (Adyen client-side encryption, one-click payments, saved cards) and the hosted payment and 3-D Secure pages of its server: keeps the private half of the RSA key whose public half goes out in the configuration, decrypts the cards the app encrypts and checks them.
package stubs.server;

import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

/**
 * Payment calls are answered by dispatch once handles accepts them, and web pages by page; both
 * mark the country's order objects paid in place, so a later orders/{code}/payment call reports
 * successful. An encrypted card is split on "$", and its RSA-wrapped AES key opens a CCM body
 * whose 8-byte tag must match. check then applies Luhn, expiry against the country's clock, and
 * the CVC length of the card's type. The key pair is made once per instance, so publicKey must
 * come from the instance that decrypts. Saved cards get the next id above the highest one held, so
 * the first is 9001.
 */
class RestPayments {

	static final String CALLS = "payments/adyen/(payment_one_click(_guest)?|cards)|orders/[^/]+/payment";
	/** Pages the app's web view opens: the hosted payment page and the 3-D Secure check; they end on the app's success URLs. */
	static final String PAGES = "payment-gateway/(hosted|pay|3d-secure)";

	private final JSONObject mData;
	private final KeyPair mKeys;
	/** The configuration's settings: a country whose configuration requires the CVC of a saved card gets no payment without it. */
	private final JSONObject mSettings;

	RestPayments(JSONObject data) {
		mData = data.optJSONObject("rest_payments") == null ? new JSONObject() : data.optJSONObject("rest_payments");
		mSettings = data.optJSONObject("rest_configuration") == null ? new JSONObject() : data.optJSONObject("rest_configuration");
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			mKeys = generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The public key as the app's encrypter reads it: exponent and modulus in hex, split by "|". */
	String publicKey() {
		RSAPublicKey key = (RSAPublicKey) mKeys.getPublic();
		return key.getPublicExponent().toString(16).toUpperCase() + "|" + key.getModulus().toString(16).toUpperCase();
	}

	/** Whether the call is one of these (a customer's saved cards are listed and deleted by RestAccount). */
	static boolean handles(String method, String call) {
		return call.matches(CALLS) && !(call.startsWith("payments/adyen/cards") && !method.equals("POST"));
	}

	Object dispatch(Country c, String call, Map<String, String> p, RestApi.Token token, JSONArray savedCards, String base) throws Exception {
		if (call.equals("payments/adyen/cards")) {
			JSONObject card = card(c, RestApi.param(p, "encrypted_payment_data"), false);
			saved(savedCards, card);
			return new JSONObject().put("status", "successful");
		}
		JSONObject customer = token == null ? null : token.customer;
		boolean guest = call.endsWith("_guest");
		if (guest && customer != null && customer.optBoolean("guest")) {
			if (!customer.getString("email").equalsIgnoreCase(RestApi.param(p, "customer_email")) || !customer.getString("code").endsWith("-G" + RestApi.param(p, "customer_id"))) {
				throw new RestApi.Refused(403, "ApiForbiddenException", "This order is not yours.");
			}
		}
		if (customer == null) throw new RestApi.Refused(401, "InsufficientAuthenticationException", "Please log in.");
		JSONObject order = order(c, customer, call.startsWith("orders/") ? call.split("/")[1] : RestApi.param(p, "order_code"));
		if (call.startsWith("orders/")) return new JSONObject().put("status", order.optBoolean("paid") ? "successful" : "pending");
		if (order.optBoolean("paid")) throw new RestApi.Refused(400, "ApiOrderAlreadyPaidException", "This order is paid already.");
		double due = order.getJSONObject("reply").getDouble("payable_amount");
		if (Math.abs(Double.parseDouble("0" + RestApi.param(p, "amount")) - due) > 0.005) throw new RestApi.Refused(400, "ApiInvalidParameterException", "The amount does not match the order.");
		JSONObject card;
		if (RestApi.param(p, "credit_card_id").length() > 0) {
			card = null;
			for (JSONObject s : Country.list(savedCards)) if (String.valueOf(s.getLong("id")).equals(RestApi.param(p, "credit_card_id"))) card = s;
			if (guest || card == null) throw new RestApi.Refused(404, "ApiObjectNotFoundException", "This card was not found.");
			String data = RestApi.param(p, "encrypted_payment_data");
			JSONObject own = mSettings.optJSONObject(c.mCode);
			if (data.length() == 0 && own != null && own.optBoolean("cvc_verification_required")) throw new RestApi.Refused(400, "ApiInvalidCardException", "The security code is missing.");
			if (data.length() > 0 && !card(c, data, true).optString("cvc").matches("\\d{3,4}")) throw new RestApi.Refused(400, "ApiInvalidCardException", "The security code is not valid.");
		} else {
			card = card(c, RestApi.param(p, "encrypted_payment_data"), false);
			if (list("refused").contains(card.getString("number"))) throw new RestApi.Refused(402, "ApiPaymentRefusedException", "The card was refused.");
			if (!guest && "true".equals(RestApi.param(p, "is_credit_card_store_active"))) card = saved(savedCards, card);
			if (list("three_d_secure").contains(card.optString("number"))) {
				order.put("secure_card", card.optString("number"));
				String form = "<html><body><form method=\"POST\" action=\"" + base + "/payment-gateway/3d-secure\"><input type=\"hidden\" name=\"order_code\" value=\""
						+ order.getString("code") + "\"/><input name=\"password\"/><input type=\"submit\" value=\"Confirm\"/></form></body></html>";
				return new JSONObject().put("status", "3d-secure").put("customer_security_check_form", form);
			}
		}
		order.put("paid", true).put("card_type", card.optString("card_type"));
		return new JSONObject().put("status", "successful");
	}

	private java.util.List<String> list(String key) throws Exception {
		java.util.List<String> result = new java.util.ArrayList<String>();
		JSONArray a = mData.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) result.add(a.getString(i));
		return result;
	}

	/** Saves the card among the customer's (its type and last four digits); the card as given. */
	private static JSONObject saved(JSONArray cards, JSONObject card) throws Exception {
		long id = 9000;
		for (JSONObject s : Country.list(cards)) id = Math.max(id, s.getLong("id"));
		String number = card.getString("number");
		JSONObject s = new JSONObject().put("id", id + 1).put("card_type", card.getString("card_type")).put("number", number.substring(number.length() - 4));
		cards.put(s);
		return card;
	}

	private static JSONObject order(Country c, JSONObject customer, String code) throws Exception {
		for (JSONObject o : c.mOrders) if (o.getString("code").equals(code) && o.getString("customer_code").equals(customer.getString("code"))) return o;
		throw new RestApi.Refused(404, "ApiObjectNotFoundException", "The order " + code + " was not found.");
	}

	/**
	 * The card in the encrypted payload ("adyenan0_1_1$" RSA-encrypted AES key "$" nonce and AES-CCM
	 * text, both Base64), checked: number (Luhn), expiry (not past in the country's time), CVC for the
	 * card's type; only the CVC for a saved card.
	 */
	private JSONObject card(Country c, String payload, boolean cvcOnly) throws Exception {
		String[] parts = payload.split("\\$");
		if (parts.length != 3 || !parts[0].startsWith("adyenan")) throw new RestApi.Refused(400, "ApiInvalidCardException", "The card data could not be read.");
		JSONObject card;
		try {
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, mKeys.getPrivate());
			byte[] key = rsa.doFinal(Base64.getDecoder().decode(parts[1])), data = Base64.getDecoder().decode(parts[2]);
			card = new JSONObject(new String(ccmDecrypt(key, Arrays.copyOf(data, 12), Arrays.copyOfRange(data, 12, data.length)), "UTF-8"));
		} catch (RestApi.Refused r) {
			throw r;
		} catch (Exception e) {
			throw new RestApi.Refused(400, "ApiInvalidCardException", "The card data could not be read.");
		}
		return check(c, card, cvcOnly);
	}

	private JSONObject check(Country c, JSONObject card, boolean cvcOnly) throws Exception {
		if (cvcOnly) return card;
		String number = card.optString("number").replaceAll("\\s", ""), type = number.matches("3[47].*") ? "amex" : number.startsWith("4") ? "visa" : number.matches("5[1-5].*") ? "mastercard" : "unknown";
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int d = number.charAt(number.length() - 1 - i) - '0';
			sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
		}
		if (!number.matches("\\d{12,19}") || sum % 10 != 0) throw new RestApi.Refused(400, "ApiInvalidCardException", "The card number is not valid.");
		String month = card.optString("expiryMonth"), year = card.optString("expiryYear");
		if (!month.matches("\\d{1,2}") || !year.matches("\\d{4}") || Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12
				|| Integer.parseInt(year) * 12 + Integer.parseInt(month) < c.now().getYear() * 12 + c.now().getMonthValue()) {
			throw new RestApi.Refused(400, "ApiInvalidCardException", "The card has expired.");
		}
		if (!card.optString("cvc").matches(type.equals("amex") ? "\\d{4}" : "\\d{3}")) throw new RestApi.Refused(400, "ApiInvalidCardException", "The security code is not valid.");
		return card.put("number", number).put("card_type", type);
	}

	/** AES-CCM as the app's encrypter uses it: 12-byte nonce, 8-byte tag, no associated data; the tag is checked. */
	private static byte[] ccmDecrypt(byte[] key, byte[] nonce, byte[] data) throws Exception {
		Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		int length = data.length - 8, l = 15 - nonce.length;
		byte[] text = new byte[length], counter = new byte[16], mac = new byte[16];
		counter[0] = (byte) (l - 1);
		System.arraycopy(nonce, 0, counter, 1, nonce.length);
		for (int block = 0; block * 16 < length; block++) {
			counter[15] = (byte) (block + 1);
			counter[14] = (byte) ((block + 1) >> 8);
			byte[] stream = aes.doFinal(counter);
			for (int i = block * 16; i < Math.min(length, block * 16 + 16); i++) text[i] = (byte) (data[i] ^ stream[i - block * 16]);
		}
		mac[0] = (byte) (((8 - 2) / 2) << 3 | (l - 1));
		System.arraycopy(nonce, 0, mac, 1, nonce.length);
		mac[15] = (byte) length;
		mac[14] = (byte) (length >> 8);
		mac = aes.doFinal(mac);
		for (int block = 0; block * 16 < length; block++) {
			for (int i = block * 16; i < Math.min(length, block * 16 + 16); i++) mac[i - block * 16] ^= text[i];
			mac = aes.doFinal(mac);
		}
		counter[15] = 0;
		counter[14] = 0;
		byte[] first = aes.doFinal(counter);
		for (int i = 0; i < 8; i++) if ((byte) (mac[i] ^ first[i]) != data[length + i]) throw new RestApi.Refused(400, "ApiInvalidCardException", "The card data could not be read.");
		return text;
	}

	/**
	 * The pages: "hosted" (the order's payment page, a card form posting to "pay"), "pay" (pays the
	 * order with the card typed in) and "3d-secure" (the bank's check of a 3-D Secure card, its password
	 * from data.json); a paid order redirects to the app's success URL.
	 */
	void page(HttpExchange exchange, Country c, String call, String base) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		ApiServer.parseForm(exchange.getRequestURI().getRawQuery(), p);
		ApiServer.parseForm(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"), p);
		String html, location = null;
		try {
			JSONObject order = null;
			for (JSONObject o : c.mOrders) if (o.getString("code").equals(RestApi.param(p, "order_code"))) order = o;
			if (order == null) throw new RestApi.Refused(404, "", "The order was not found.");
			String message = "";
			if (call.endsWith("pay")) {
				JSONObject card = new JSONObject().put("number", RestApi.param(p, "number")).put("expiryMonth", RestApi.param(p, "month")).put("expiryYear", RestApi.param(p, "year"))
						.put("cvc", RestApi.param(p, "cvc"));
				try {
					String number = check(c, card, false).getString("number");
					if (list("refused").contains(number)) throw new RestApi.Refused(402, "", "The card was refused.");
					order.put("paid", true);
				} catch (RestApi.Refused r) {
					message = r.getMessage();
				}
			} else if (call.endsWith("3d-secure")) {
				if (mData.optString("three_d_secure_password").equals(RestApi.param(p, "password"))) order.put("paid", true);
				else message = "The password is wrong.";
			}
			if (order.optBoolean("paid")) {
				location = base + (call.endsWith("3d-secure") ? "/3d-secure-complete-redirect" : "/payment-gateway/complete-web-flow-payment") + "?order_code=" + order.getString("code");
			}
			html = "<html><body><p>" + c.formatMoney(order.getJSONObject("reply").getDouble("payable_amount")) + "</p><p>" + message + "</p>"
					+ "<form method=\"POST\" action=\"" + base + "/payment-gateway/pay\"><input type=\"hidden\" name=\"order_code\" value=\"" + order.getString("code") + "\"/>"
					+ "<input name=\"number\"/><input name=\"month\"/><input name=\"year\"/><input name=\"cvc\"/><input type=\"submit\" value=\"Pay\"/></form></body></html>";
		} catch (Exception e) {
			html = "<html><body><p>" + e.getMessage() + "</p></body></html>";
		}
		byte[] bytes = html.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		if (location != null) exchange.getResponseHeaders().set("Location", location);
		exchange.sendResponseHeaders(location != null ? 302 : 200, location != null ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		if (location == null) out.write(bytes);
		out.close();
	}
}
