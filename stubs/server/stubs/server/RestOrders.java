// Stand-in for world B's cart and order calls of the REST API (a vendor's menus, /orders/calculate, guest customers, orders, their status and history, vouchers, reviews), answered by RestApi from the same countries, menus, vouchers and orders as world A's calls.
package stubs.server;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class RestOrders {

	static final String CALLS = "orders/calculate|orders/guest_order|orders|customers/create_guest|orders/order_history|orders/[^/]+/(info|status)|vouchers|reviews";
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final RestApi mApi;
	/** Guest customers, by country code and id; they order without a password and cannot log in. */
	private final List<JSONObject> mGuests = new ArrayList<JSONObject>();

	/**
	 * World B's own customers and orders of data.json's "rest_orders" join the countries' (so that
	 * world A's stay as they are): count orders (one unless given), every_minutes apart from minutes_ago
	 * back, each arrived arrived_after_minutes after it was placed when given.
	 */
	RestOrders(RestApi api, JSONObject data, Map<String, Country> countries) {
		mApi = api;
		try {
			JSONObject own = data.optJSONObject("rest_orders");
			for (JSONObject u : Country.list(own == null ? null : own.optJSONArray("customers"))) {
				Country c = countries.get(u.getString("country"));
				c.mCustomers.add(new JSONObject(u.toString()).put("password_md5", Country.md5(u.getString("password"))));
			}
			for (JSONObject o : Country.list(own == null ? null : own.optJSONArray("orders"))) {
				Country c = countries.get(o.getString("country"));
				JSONObject customer = c.customerByCode(o.getString("customer")), vendor = c.mVendors.get(o.getString("vendor_code"));
				List<Country.Line> lines = new ArrayList<Country.Line>();
				for (JSONObject l : Country.list(o.getJSONArray("order_products"))) lines.add(Country.seedLine(l));
				for (int i = 0; i < o.optInt("count", 1); i++) {
					long time = c.now().toEpochSecond() - 60L * (o.getLong("minutes_ago") + (long) i * o.optInt("every_minutes"));
					JSONObject order = new JSONObject();
					if (o.has("arrived_after_minutes")) order.put("arrived", time + 60L * o.getInt("arrived_after_minutes"));
					c.mOrders.add(order.put("code", c.mCode + "-" + c.mNextOrder++).put("id", c.mNextId++).put("customer_code", customer.getString("code"))
							.put("vendor_code", vendor.getString("code")).put("customer_address_id", o.getInt("customer_address_id"))
							.put("delivery_area_id", c.addressOf(customer, o.getInt("customer_address_id")).getInt("area_id"))
							.put("payment_type_id", o.getInt("payment_type_id")).put("timestamp", time).put("date", Instant.ofEpochSecond(time).atZone(c.mZone).format(DATE))
							.put("cart", c.calculate(vendor, lines, "", customer)));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether the call is one of these (a vendor's reviews are RestVendors' GET). */
	static boolean handles(String method, String call) {
		return call.matches(CALLS) && !(call.equals("reviews") && method.equals("GET"));
	}

	Object dispatch(Country c, String method, String call, Map<String, String> p, JSONObject body, RestApi.Token token) throws Exception {
		String[] parts = call.split("/");
		JSONObject customer = token == null ? null : token.customer;
		switch (method + " " + call.replaceAll("^orders/[^/]+/", "orders/{code}/")) {
		case "POST orders/calculate":
			return calculate(c, body, customer).getJSONObject("reply");
		case "POST customers/create_guest":
			return guest(c, body);
		case "POST orders/guest_order":
		case "POST orders":
			if (customer == null) throw new RestApi.Refused(401, "InsufficientAuthenticationException", "Please log in.");
			return order(c, body, customer);
		case "GET orders/order_history":
			return history(c, own(customer), p);
		case "GET orders/{code}/info":
			return info(c, order(c, own(customer), parts[1]));
		case "PUT orders/{code}/status": {
			JSONObject order = order(c, own(customer), parts[1]);
			String action = RestApi.param(p, "status_transition_action");
			if (!action.matches("arrived|delayed")) throw new RestApi.Refused(400, "ApiInvalidParameterException", "The status change is not valid.");
			order.put(action, c.now().toEpochSecond());
			return new JSONObject();
		}
		case "GET vouchers": {
			JSONArray result = new JSONArray();
			JSONObject vendor = RestApi.param(p, "vendor_id").matches("\\d+") ? vendor(c, Integer.parseInt(RestApi.param(p, "vendor_id"))) : null;
			for (JSONObject v : c.mVouchers) {
				if (c.voucherProblem(v, vendor != null ? vendor : new JSONObject().put("code", "").put("title", ""), Double.MAX_VALUE, own(customer)) != null) continue;
				if (vendor == null && v.optJSONArray("vendors") != null && v.getJSONArray("vendors").length() > 0) continue;
				result.put(new JSONObject().put("country_code", c.mCode).put("code", v.getString("code")).put("type", v.getString("type")).put("text", v.optString("text"))
						.put("expiry_date", v.has("valid_until") ? java.time.LocalDate.parse(v.getString("valid_until")).plusDays(1).atStartOfDay(c.mZone).toInstant().toEpochMilli() : 0));
			}
			return result;
		}
		case "POST reviews": {
			JSONObject order = order(c, own(customer), RestApi.param(p, "order_code"));
			int rating = RestApi.param(p, "rating").matches("[1-5]") ? Integer.parseInt(RestApi.param(p, "rating")) : 0;
			if (rating == 0) throw new RestApi.Refused(400, "ApiInvalidParameterException", "Please give a rating from 1 to 5.");
			JSONObject review = new JSONObject().put("order_code", order.getString("code")).put("rating", rating).put("comment", RestApi.param(p, "comment"))
					.put("title", RestApi.param(p, "title")).put("name", RestApi.param(p, "customer_name")).put("date", c.nowText());
			c.mVendors.get(order.getString("vendor_code")).getJSONArray("ratings").put(review);
			order.put("review", review);
			return new JSONObject();
		}
		default:
			throw new RestApi.Refused(405, "ApiMethodNotAllowedException", "Method " + method + " is not allowed here.");
		}
	}

	private static JSONObject own(JSONObject customer) throws RestApi.Refused {
		if (customer == null) throw new RestApi.Refused(401, "InsufficientAuthenticationException", "Please log in.");
		return customer;
	}

	private static JSONObject vendor(Country c, int id) throws RestApi.Refused {
		List<JSONObject> vendors = new ArrayList<JSONObject>(c.mVendors.values());
		if (id < 1 || id > vendors.size()) throw new RestApi.Refused(404, "ApiObjectNotFoundException", "The restaurant was not found.");
		return vendors.get(id - 1);
	}

	/**
	 * The cart's totals from its lines (as world A computes them: variations, options, discounts, voucher,
	 * delivery fee), in world B's form under "reply"; "cart" holds world A's computation.
	 */
	private JSONObject calculate(Country c, JSONObject body, JSONObject customer) throws Exception {
		JSONObject vendor = vendor(c, body.optInt("vendor_id"));
		List<Country.Line> lines = new ArrayList<Country.Line>();
		for (JSONObject l : Country.list(body.optJSONArray("products"))) {
			Country.Line line = new Country.Line();
			line.variationId = l.optInt("variation_id");
			line.quantity = l.optInt("quantity");
			for (JSONObject t : Country.list(l.optJSONArray("toppings"))) {
				JSONObject group = c.mOptionals.get(t.optInt("id"));
				for (JSONObject o : Country.list(t.optJSONArray("options"))) {
					line.opts.add(new Country.Opt(group == null ? "" : group.getString("type"), o.optString("type").equals("full") ? "" : o.optString("type"), o.optInt("id")));
				}
			}
			lines.add(line);
		}
		JSONArray codes = body.optJSONArray("vouchers");
		String code = codes != null && codes.length() > 0 ? codes.optString(0) : "";
		JSONObject cart;
		try {
			cart = c.calculate(vendor, lines, code, customer);
		} catch (ApiServer.Fail f) {
			String type = code.length() == 0 || !f.getMessage().toLowerCase().contains("voucher") ? "ApiInvalidOrderException"
					: c.voucherByCode(code) == null ? "ApiVoucherNotFoundException" : "ApiVoucherInvalidException";
			throw new RestApi.Refused(400, type, f.getMessage());
		}
		boolean pickup = "pickup".equals(body.optString("expedition_type"));
		double delivery = pickup ? 0 : cart.getDouble("delivery_fee_after_discount");
		double total = Country.round2(cart.getDouble("total_value") - cart.getDouble("delivery_fee_after_discount") + delivery);
		double minimum = cart.getDouble("minimum_delivery_value");
		double credits = 0;
		if (customer != null && body.optBoolean("use_wallet", true)) credits = Math.min(customer.optDouble("wallet_balance", 0), total);
		JSONArray products = new JSONArray();
		int count = 0;
		for (JSONObject l : Country.list(cart.getJSONArray("order_products"))) {
			count += l.getInt("quantity");
			products.put(new JSONObject().put("product_id", l.getInt("product_id")).put("variation_id", l.getInt("product_variation_id"))
					.put("name", l.getString("product_title")).put("variation_name", l.getString("product_variation_title")).put("quantity", l.getInt("quantity"))
					.put("price", l.getDouble("price_after_discount")).put("total_price", l.getDouble("total_price")).put("is_available", true));
		}
		JSONObject reply = new JSONObject().put("vendor_cart", new JSONArray().put(new JSONObject().put("vendor_id", body.optInt("vendor_id")).put("total_value", total)
				.put("difference_to_minimum", Country.round2(Math.max(0, minimum - cart.getDouble("subtotal")))).put("products", products)))
				.put("subtotal", cart.getDouble("subtotal")).put("discount", Country.round2(cart.getDouble("subtotal") - cart.getDouble("subtotal_after_discount")))
				.put("delivery_fee", delivery).put("service_fee", cart.getDouble("service_fee_total")).put("service_tax", cart.getDouble("servicetax_total"))
				.put("minimum_order_value", minimum).put("total_value", total).put("payable_amount", Country.round2(total - credits))
				.put("wallet_credit", customer == null ? 0 : customer.optDouble("wallet_balance", 0)).put("credits_redeemed", credits)
				.put("item_count", count).put("is_comment_allowed", true).put("is_valid", cart.getDouble("subtotal") >= minimum);
		if (cart.getString("voucher_code").length() > 0) {
			JSONObject v = c.voucherByCode(code);
			JSONArray payments = new JSONArray();
			for (String id : v.optString("payment_types").split(",")) if (id.trim().length() > 0) payments.put(id.trim());
			reply.put("vouchers", new JSONArray().put(new JSONObject().put("code", v.getString("code")).put("type", v.getString("type"))
					.put("amount", cart.getDouble("voucher_discount")).put("description", v.optString("text")).put("allowed_payment_type_ids", payments)))
					.put("voucher_messages", new JSONArray().put(v.optString("text")));
		}
		return new JSONObject().put("reply", reply).put("cart", cart).put("vendor", vendor).put("total", total).put("pickup", pickup);
	}

	/** A guest customer from the checkout form, with an address and a token to order with. */
	private JSONObject guest(Country c, JSONObject body) throws Exception {
		JSONObject form = body.optJSONObject("customer"), address = body.optJSONObject("customer_address");
		if (form == null || form.optString("email").trim().length() == 0) throw new RestApi.Refused(400, "ApiInvalidParameterException", "Please enter your e-mail address.");
		if (c.customerByEmail(form.getString("email").trim()) != null) throw new RestApi.Refused(400, "ApiCustomerAlreadyExistsException", "You already have an account. Please log in.");
		JSONObject customer = new JSONObject(form.toString()).put("id", String.valueOf(c.mNextId++)).put("email", form.getString("email").trim());
		JSONObject addr = new JSONObject(address == null ? "{}" : address.toString()).put("id", String.valueOf(c.mNextId++));
		JSONObject record = new JSONObject().put("code", c.mCode + "-G" + customer.getString("id")).put("email", customer.getString("email"))
				.put("firstname", form.optString("first_name")).put("lastname", form.optString("last_name")).put("guest", true)
				.put("addresses", new JSONArray().put(new JSONObject().put("id", addr.getInt("id")).put("area_id", addr.optInt("area_id"))));
		mGuests.add(record);
		return new JSONObject().put("customer", customer).put("customer_address", addr)
				.put("oauth", new JSONObject().put("access_token", mApi.newToken(c, record)).put("expires_in", 3600));
	}

	/** Places the order of the body's cart for the customer (a guest or a logged-in one). */
	private JSONObject order(Country c, JSONObject body, JSONObject customer) throws Exception {
		JSONObject calc = calculate(c, body, customer);
		JSONObject vendor = calc.getJSONObject("vendor"), cart = calc.getJSONObject("cart"), reply = calc.getJSONObject("reply");
		if (!c.isDelivering(vendor)) throw new RestApi.Refused(400, "ApiVendorClosedException", vendor.getString("title") + " is closed at the moment.");
		if (!reply.getBoolean("is_valid")) {
			throw new RestApi.Refused(400, "ApiMinimumOrderValueException", "The minimum order value of " + vendor.getString("title") + " is " + c.formatMoney(reply.getDouble("minimum_order_value")) + ".");
		}
		int paymentId = body.optString("payment_type_id").matches("\\d+") ? Integer.parseInt(body.getString("payment_type_id")) : -1;
		if (!Country.contains(vendor.getJSONArray("payment_types"), paymentId)) throw new RestApi.Refused(400, "ApiInvalidPaymentTypeException", "Please choose a payment method.");
		JSONObject payment = c.mPayments.get(paymentId);
		int addressId = body.optString("customer_address_id").matches("\\d+") ? Integer.parseInt(body.getString("customer_address_id")) : 0;
		JSONObject address = null;
		for (JSONObject a : Country.list(customer.optJSONArray("addresses"))) if (a.getInt("id") == addressId) address = a;
		if (!calc.getBoolean("pickup") && address == null) throw new RestApi.Refused(400, "ApiInvalidAddressException", "Please choose one of your delivery addresses.");
		if (body.has("expected_total_amount") && Math.abs(body.optDouble("expected_total_amount") - calc.getDouble("total")) > 0.005) {
			throw new RestApi.Refused(400, "ApiCartChangedException", "The prices of your cart have changed. Please check your order again.");
		}
		JSONObject order = new JSONObject().put("code", c.mCode + "-" + c.mNextOrder++).put("id", c.mNextId++)
				.put("customer_code", customer.getString("code")).put("vendor_code", vendor.getString("code"))
				.put("customer_address_id", addressId).put("delivery_area_id", address == null ? 0 : address.optInt("area_id"))
				.put("payment_type_id", paymentId).put("customer_comment", body.optString("customer_comment")).put("change_for", body.optString("change_for"))
				.put("voucher_code", cart.getString("voucher_code")).put("platform", body.optString("platform")).put("expedition_type", calc.getBoolean("pickup") ? "pickup" : "delivery")
				.put("timestamp", c.now().toEpochSecond()).put("date", c.nowText()).put("cart", cart).put("reply", reply)
				.put("paid", !payment.getString("code").matches("adyen|hosted"));
		c.mOrders.add(order);
		JSONObject result = new JSONObject().put("order_code", order.getString("code")).put("order_id", order.getInt("id")).put("order_total", calc.getDouble("total"))
				.put("cost", reply.getDouble("payable_amount")).put("order_count", count(c, customer))
				// the customer's phone is verified by SMS before the order goes on (a guest's phone is not kept)
				.put("sms_verification_required", customer.optString("mobile").length() > 0 && !customer.optBoolean("mobile_verified"));
		// the hosted payment page (RestPayments) is opened with a POST of the order's code
		if (payment.getString("code").equals("hosted")) result.put("hosted_payment_data", new JSONObject().put("url", mApi.baseUrl(c) + "/payment-gateway/hosted")
				.put("method", "POST").put("parameters", new JSONObject().put("order_code", order.getString("code"))));
		return result;
	}

	private static int count(Country c, JSONObject customer) throws Exception {
		int n = 0;
		for (JSONObject o : c.mOrders) if (o.getString("customer_code").equals(customer.getString("code"))) n++;
		return n;
	}

	private static JSONObject order(Country c, JSONObject customer, String code) throws Exception {
		for (JSONObject o : c.mOrders) if (o.getString("code").equals(code) && o.getString("customer_code").equals(customer.getString("code"))) return o;
		throw new RestApi.Refused(404, "ApiObjectNotFoundException", "The order " + code + " was not found.");
	}

	private static JSONObject date(Country c, long epochSecond) throws Exception {
		return new JSONObject().put("date", Instant.ofEpochSecond(epochSecond).atZone(c.mZone).format(DATE)).put("timezone", c.mZone.getId());
	}

	/**
	 * The statuses the order has passed, as it ages, in the codes OrderStatusFragment reads: received (2;
	 * it reads 1 as waiting for SMS verification), accepted by the vendor (11) after a minute, on its way (14,
	 * no title of its own: its text) after ten, late (17) from the expected delivery time, delivered (16) when
	 * the customer says it arrived, else at twice the delivery time.
	 */
	private static JSONArray statuses(Country c, JSONObject o) throws Exception {
		long placed = o.getLong("timestamp"), now = c.now().toEpochSecond(), expected = placed + 60L * o.getJSONObject("cart").getInt("delivery_time");
		long deliveredAt = o.has("arrived") ? o.getLong("arrived") : expected + 60L * o.getJSONObject("cart").getInt("delivery_time");
		Object[][] steps = { { 2, placed, "Your order was received." }, { 11, placed + 60, "The restaurant has accepted your order." },
				{ 14, placed + 600, "Your order is on its way." }, { 17, expected, "Your order is late. Has it arrived?" },
				{ 16, deliveredAt, "Your order was delivered. Enjoy your meal!" } };
		JSONArray result = new JSONArray();
		for (Object[] s : steps) {
			if ((Long) s[1] > now || (Integer) s[0] != 16 && (Long) s[1] >= deliveredAt) continue;
			result.put(new JSONObject().put("code", s[0]).put("message", s[2]).put("text", s[2]).put("date", date(c, (Long) s[1])));
		}
		return result;
	}

	private static JSONObject vendorJson(Country c, JSONObject o) throws Exception {
		JSONObject v = c.mVendors.get(o.getString("vendor_code"));
		return new JSONObject().put("id", RestApi.vendorId(c, v)).put("code", v.getString("code")).put("name", v.getString("title"));
	}

	private JSONObject info(Country c, JSONObject o) throws Exception {
		JSONArray statuses = statuses(c, o);
		boolean delivered = statuses.getJSONObject(statuses.length() - 1).getInt("code") == 16;
		JSONObject v = c.mVendors.get(o.getString("vendor_code"));
		JSONObject cart = o.optJSONObject("reply");
		if (cart == null) {
			// an order placed through world A's calls: its lines again in world B's form
			JSONArray lines = new JSONArray();
			for (JSONObject l : Country.list(o.getJSONObject("cart").getJSONArray("order_products"))) {
				JSONArray toppings = new JSONArray();
				for (JSONObject op : Country.list(l.getJSONArray("optionals"))) {
					toppings.put(new JSONObject().put("id", c.mOptionalOfProduct.get(op.getInt("id")).getInt("id")).put("options", new JSONArray()
							.put(new JSONObject().put("id", op.getInt("id")).put("type", op.optString("position").length() > 0 ? op.getString("position") : "full"))));
				}
				lines.put(new JSONObject().put("variation_id", l.getInt("product_variation_id")).put("quantity", l.getInt("quantity")).put("toppings", toppings));
			}
			JSONObject body = new JSONObject().put("vendor_id", RestApi.vendorId(c, v)).put("products", lines);
			cart = calculate(c, body, null).getJSONObject("reply");
		}
		long expected = o.getLong("timestamp") + 60L * o.getJSONObject("cart").getInt("delivery_time");
		return new JSONObject().put("order_id", o.getInt("id")).put("order_code", o.getString("code")).put("vendor_id", RestApi.vendorId(c, v))
				.put("vendor", vendorJson(c, o)).put("statuses", statuses).put("order_date", date(c, o.getLong("timestamp")))
				.put("delivery_date", date(c, expected)).put("expedition_type", o.optString("expedition_type", "delivery"))
				.put("is_rateable", delivered && !o.has("review")).put("review", o.optJSONObject("review")).put("is_reported_late", o.has("delayed"))
				.put("is_reorder_possible", true).put("is_restaurant_open", c.isDelivering(v))
				.put("vendor_cart", cart);
	}

	/** The customer's orders, newest first, limit and offset as asked. */
	private static JSONObject history(Country c, JSONObject customer, Map<String, String> p) throws Exception {
		List<JSONObject> orders = new ArrayList<JSONObject>();
		for (JSONObject o : c.mOrders) if (o.getString("customer_code").equals(customer.getString("code"))) orders.add(o);
		orders.sort((a, b) -> Long.compare(b.optLong("timestamp"), a.optLong("timestamp")));
		int offset = RestApi.param(p, "offset").matches("\\d+") ? Integer.parseInt(RestApi.param(p, "offset")) : 0;
		int limit = RestApi.param(p, "limit").matches("\\d+") ? Integer.parseInt(RestApi.param(p, "limit")) : 30;
		JSONArray items = new JSONArray();
		for (JSONObject o : orders.subList(Math.min(offset, orders.size()), Math.min(offset + limit, orders.size()))) {
			JSONArray statuses = statuses(c, o);
			JSONObject current = statuses.getJSONObject(statuses.length() - 1);
			items.put(new JSONObject().put("order_code", o.getString("code")).put("vendor", vendorJson(c, o)).put("order_date", date(c, o.getLong("timestamp")))
					.put("customer_datetime", date(c, o.getLong("timestamp"))).put("current_status", current)
					.put("status_info", new JSONObject().put("code", current.getInt("code"))).put("is_reported_late", o.has("delayed"))
					// the app tracks an order with this flag live (timer, no restaurant buttons): one not delivered yet
					.put("is_reorder", current.getInt("code") != 16));
		}
		return new JSONObject().put("available_count", orders.size()).put("total_count", orders.size()).put("items", items);
	}
}
