// Stand-in for world B's REST calls of the vendor list and of one restaurant (RestApi hands them over): an area's banner (from the data's rest_banners); /vendors/{id} with its menus, categories, products, variations, topping groups, payment types, deals and cuisines; /vendors/{id}/metadata (open now by its opening hours, event messages of data.json's rest_vendors); /vendors/{id}/is_deliverable; /reviews of a vendor, paged by limit and offset.
package stubs.server;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Calls are routed by dispatch on the path: vendor ids count from 1 in the iteration order of the
 * country's vendor map, and reviews need a token. Details reuse RestApi.vendors, asked for the
 * vendor's first delivery area or else its own coordinates. They add menus whose "HH:mm" hours
 * round up past any seconds, products with half-half choice ids, and deals whose target falls back
 * to the vendor. A banner matches an area by its own id or its area_id. Reviews sort by date
 * string, newest first, and are paged by offset and limit.
 */
class RestVendors {

	static final String CALLS = "vendors/\\d+(/metadata|/is_deliverable)?|reviews";

	private RestVendors() {
	}

	/** The banner of the request's area (area_id, else the area nearest to latitude/longitude) or of its main area; null when none. */
	static JSONObject banner(JSONObject data, Country c, Map<String, String> p, String base) throws Exception {
		String lat = p.get("latitude"), lng = p.get("longitude"), id = p.get("area_id");
		JSONObject area = lat != null && lng != null ? c.mAreas.get(c.nearestArea(0, Double.parseDouble(lat), Double.parseDouble(lng)))
				: id != null && id.matches("\\d+") ? c.mAreas.get(Integer.parseInt(id)) : null;
		for (JSONObject b : Country.list(data.optJSONArray("rest_banners"))) {
			if (area != null && b.getString("country").equals(c.mCode) && (b.getInt("area_id") == area.getInt("id") || b.getInt("area_id") == area.getInt("area_id"))) {
				return new JSONObject().put("title", b.getString("title")).put("subtitle", b.getString("subtitle"))
						.put("image_url", base + "/images/banners/" + b.getString("image")).put("deep_link_query", b.getString("deep_link_query"));
			}
		}
		return null;
	}

	static Object dispatch(RestApi rest, JSONObject data, Country c, String call, Map<String, String> p, boolean token) throws Exception {
		if (call.equals("reviews")) {
			if (!token) throw new RestApi.Refused(401, "InsufficientAuthenticationException", "Please log in.");
			return reviews(vendor(c, p.get("vendor_id")), p);
		}
		String[] parts = call.split("/");
		JSONObject v = vendor(c, parts[1]);
		int id = Integer.parseInt(parts[1]);
		if (parts.length == 2) return details(rest, c, v, id);
		if (parts[2].equals("is_deliverable")) {
			Double lat = number(p.get("latitude")), lng = number(p.get("longitude"));
			Double area = number(p.get("area_id"));
			return c.covers(v, area == null ? 0 : area.intValue(), lat, lng);
		}
		JSONArray events = new JSONArray();
		JSONObject own = data.optJSONObject("rest_vendors") == null ? null : data.getJSONObject("rest_vendors").optJSONObject("events");
		for (JSONObject e : Country.list(own == null ? null : own.optJSONArray(v.getString("code")))) {
			events.put(new JSONObject().put("name", e.getString("name"))
					.put("actions", new JSONArray().put(new JSONObject().put("name", e.getString("message")).put("enabled", true))));
		}
		return new JSONObject().put("vendor_id", id).put("metadata", new JSONObject().put("is_active", c.isDelivering(v)).put("is_premium", false).put("events", events));
	}

	/** The vendor of the id (its place in the country's list, from 1), else a 404. */
	private static JSONObject vendor(Country c, String id) throws Exception {
		List<JSONObject> vendors = new ArrayList<JSONObject>(c.mVendors.values());
		int index = id != null && id.matches("\\d+") ? Integer.parseInt(id) - 1 : -1;
		if (index < 0 || index >= vendors.size()) throw new RestApi.Refused(404, "ApiObjectNotFoundException", "The restaurant was not found.");
		return vendors.get(index);
	}

	private static Double number(String value) {
		return value == null || !value.trim().matches("-?\\d+(\\.\\d+)?") ? null : Double.valueOf(value.trim());
	}

	/** The vendor as the list shows it (asked for its own delivery area), with its menus and deals. */
	private static JSONObject details(RestApi rest, Country c, JSONObject v, int id) throws Exception {
		Map<String, String> own = new LinkedHashMap<String, String>();
		JSONArray areas = v.getJSONObject("delivery").optJSONArray("areas");
		if (areas != null) {
			own.put("area_id", String.valueOf(areas.getInt(0)));
		} else {
			own.put("latitude", String.valueOf(v.getDouble("latitude")));
			own.put("longitude", String.valueOf(v.getDouble("longitude")));
		}
		JSONObject result = null;
		for (JSONObject o : Country.list(rest.vendors(c, own).getJSONArray("vendors"))) if (o.getInt("id") == id) result = o;
		JSONArray menus = new JSONArray();
		for (JSONObject m : c.menusOf(v)) {
			JSONArray categories = new JSONArray();
			for (JSONObject k : Country.list(m.getJSONArray("categories"))) {
				JSONArray products = new JSONArray();
				for (JSONObject product : Country.list(k.getJSONArray("products"))) products.put(product(c, product));
				categories.put(new JSONObject().put("id", k.getInt("id")).put("name", k.getString("title")).put("products", products));
			}
			menus.put(new JSONObject().put("id", m.getInt("id")).put("name", m.getString("title")).put("opening_time", hour(m.getString("start_hour")))
					.put("closing_time", hour(m.getString("stop_hour"))).put("menu_categories", categories));
		}
		JSONArray deals = new JSONArray();
		for (JSONObject d : Country.list(v.getJSONArray("discounts"))) {
			JSONObject deal = c.discountJson(d);
			String target = deal.getString("condition_type");
			deals.put(deal.put("vendor_id", id).put("target_type", target.equals("none") ? "vendor" : target)
					.put("target_id", target.matches("none|vendor") ? id : deal.getInt("condition_object_id")));
		}
		return result.put("menus", menus).put("discounts", deals);
	}

	/** "HH:mm" of a "HH:mm:ss" time; a time with seconds ends with its minute, so 23:59:59 is 24:00. */
	private static String hour(String time) {
		LocalTime t = LocalTime.parse(time);
		int minutes = t.getHour() * 60 + t.getMinute() + (t.getSecond() > 0 ? 1 : 0);
		return String.format("%02d:%02d", minutes / 60, minutes % 60);
	}

	/** A product with its variations (price, the price before a discount) and their topping groups; halves pick the "choice" groups. */
	private static JSONObject product(Country c, JSONObject p) throws Exception {
		JSONArray variations = new JSONArray(), halves = new JSONArray();
		for (JSONObject v : Country.list(p.getJSONArray("variations"))) {
			JSONArray choices = new JSONArray();
			JSONArray ids = v.optJSONArray("optionals");
			for (int i = 0; ids != null && i < ids.length(); i++) {
				JSONObject o = c.mOptionals.get(ids.getInt(i));
				JSONArray options = new JSONArray();
				for (JSONObject option : Country.list(o.getJSONArray("products"))) {
					options.put(new JSONObject().put("id", option.getInt("id")).put("name", option.getString("title"))
							.put("description", option.optString("description")).put("price", c.money(option.getDouble("price"))));
				}
				choices.put(new JSONObject().put("id", o.getInt("id")).put("name", o.getString("title")).put("quantity_minimum", o.optInt("quantity_minimum"))
						.put("quantity_maximum", o.optInt("quantity_maximum")).put("options", options));
				if (p.optString("half_type").length() > 0 && o.getString("type").equals("choice") && !Country.contains(halves, o.getInt("id"))) halves.put(o.getInt("id"));
			}
			double price = c.money(v.getDouble("price"));
			variations.put(new JSONObject().put("id", v.getInt("id")).put("title", v.getString("title"))
					.put("price", v.has("discount_price") ? c.money(v.getDouble("discount_price")) : price).put("original_price", price).put("choices", choices));
		}
		JSONObject o = new JSONObject().put("id", p.getInt("id")).put("name", p.getString("title")).put("description", p.optString("description"))
				.put("product_variations", variations);
		return p.optString("half_type").length() > 0 ? o.put("half_half_pricing_mode", p.getString("half_type")).put("half_half_choice_ids", halves) : o;
	}

	/** The vendor's ratings, newest first, from offset on, at most limit of them. */
	private static JSONObject reviews(JSONObject v, Map<String, String> p) throws Exception {
		List<JSONObject> all = Country.list(v.getJSONArray("ratings"));
		all.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
		Double offset = number(p.get("offset")), limit = number(p.get("limit"));
		JSONArray items = new JSONArray();
		for (int i = offset == null ? 0 : offset.intValue(); i < all.size() && (limit == null || items.length() < limit); i++) {
			JSONObject r = all.get(i);
			items.put(new JSONObject().put("customer_name", r.getString("customer_name")).put("rating", r.getDouble("rating"))
					.put("comment", r.optString("comment")).put("title", r.optString("title")).put("date", r.getString("date").substring(0, 10)));
		}
		return new JSONObject().put("available_count", all.size()).put("total_count", all.size()).put("items", items);
	}
}
