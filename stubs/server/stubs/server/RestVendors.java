// Stand-in for world B's vendor-list calls beyond the vendors and their metadata: an area's banner (from the data's rest_banners) and a vendor's reviews, paged by limit and offset.
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class RestVendors {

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

	/** The ratings of the vendor numbered vendor_id (newest first) from offset, at most limit of them. */
	static JSONObject reviews(Country c, Map<String, String> p) throws Exception {
		List<JSONObject> vendors = new ArrayList<JSONObject>(c.mVendors.values());
		int index = number(p, "vendor_id", 0) - 1, limit = number(p, "limit", 10), offset = number(p, "offset", 0);
		if (index < 0 || index >= vendors.size()) throw new RestApi.Refused(404, "ApiObjectDoesNotExistException", "The vendor_id does not exist.");
		List<JSONObject> ratings = Country.list(vendors.get(index).getJSONArray("ratings"));
		ratings.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
		JSONArray items = new JSONArray();
		for (int i = offset; i < ratings.size() && i < offset + limit; i++) {
			JSONObject r = ratings.get(i);
			items.put(new JSONObject().put("customer_name", r.optString("customer_name")).put("date", r.optString("date").substring(0, 10))
					.put("rating", r.getDouble("rating")).put("comment", r.optString("comment")).put("title", r.optString("title")));
		}
		return new JSONObject().put("available_count", ratings.size()).put("total_count", ratings.size()).put("items", items);
	}

	private static int number(Map<String, String> p, String key, int fallback) throws RestApi.Refused {
		String value = p.get(key) == null ? "" : p.get(key).trim();
		if (value.length() == 0) return fallback;
		if (!value.matches("\\d+")) throw new RestApi.Refused(400, "ApiInvalidParameterException", "The value of " + key + " is not valid.");
		return Integer.parseInt(value);
	}
}
