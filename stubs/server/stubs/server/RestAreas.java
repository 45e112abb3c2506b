// Stand-in for world B's area and address look-ups (/areas/geocoding, /addresses/geocoding, /addresses/extended_details and their reverse forms): areas from data.json, street addresses from the known addresses of places.json, each answered from the request.
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class RestAreas {

	private final List<JSONObject> mPlaces;

	RestAreas() {
		try {
			mPlaces = Country.list(new JSONObject(new String(ApiServer.readFile(GoogleMapsServer.DATA_FILE), "UTF-8")).getJSONArray("places"));
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read " + GoogleMapsServer.DATA_FILE + ": " + e, e);
		}
	}

	Object answer(Country c, String call, Map<String, String> p) throws Exception {
		switch (call) {
		case "areas/geocoding":
			return RestApi.paged(RestApi.areas(c, p));
		case "addresses/geocoding": {
			// the known street addresses whose text (with its area, as the field shows a chosen one) holds the typed one, in the city (and area) sent
			String name = RestApi.param(p, "name").toLowerCase(Locale.US);
			JSONArray result = new JSONArray();
			for (JSONObject place : places(c)) {
				JSONObject address = address(c, place, true);
				if (!address.getString("display_name").toLowerCase(Locale.US).contains(name)) continue;
				if (RestApi.param(p, "city_id").length() > 0 && !RestApi.param(p, "city_id").equals(address.getString("city_id"))) continue;
				if (RestApi.param(p, "area_id").length() > 0 && !RestApi.param(p, "area_id").equals(address.getString("id"))) continue;
				result.put(address);
			}
			// an area was sent and none of its addresses matches: the app then asks again without it
			if (result.length() == 0 && RestApi.param(p, "area_id").length() > 0) throw new RestApi.Refused(404, "ApiObjectDoesNotExistException", "No address in the chosen area matches.");
			return RestApi.paged(result);
		}
		case "addresses/extended_details":
			for (JSONObject place : places(c)) {
				if (place.getString("reference").equals(RestApi.param(p, "extended_details_id"))) return address(c, place, false);
			}
			throw new RestApi.Refused(404, "ApiObjectDoesNotExistException", "The address was not found.");
		case "areas/geocoding_reverse": {
			// the city and the area chain of the area nearest to the point
			JSONObject area = c.mAreas.get(c.nearestArea(0, RestApi.location(p, "latitude"), RestApi.location(p, "longitude")));
			if (area == null) throw new RestApi.Refused(404, "ApiObjectNotFoundException", "No area was found at this location.");
			JSONObject main = area.getInt("area_id") == 0 ? area : c.mAreas.get(area.getInt("area_id"));
			JSONObject reverse = new JSONObject().put("area", RestApi.areaJson(c, main, false));
			if (main != area) reverse.put("child", new JSONObject().put("area", RestApi.areaJson(c, area, false)));
			JSONObject city = c.mCities.get(area.getInt("city_id"));
			return RestApi.paged(new JSONArray().put(new JSONObject().put("id", city.getInt("id")).put("name", city.getString("title")).put("area", reverse)));
		}
		default: {
			// addresses/geocoding_reverse: the known address nearest to the point, else the nearest area
			double lat = RestApi.location(p, "latitude"), lng = RestApi.location(p, "longitude");
			JSONObject best = null;
			for (JSONObject place : places(c)) {
				if (best == null || Country.distanceKm(lat, lng, place.getDouble("lat"), place.getDouble("lng")) < Country.distanceKm(lat, lng, best.getDouble("lat"), best.getDouble("lng"))) best = place;
			}
			JSONObject area = c.mAreas.get(c.nearestArea(0, lat, lng));
			if (best == null && area == null) throw new RestApi.Refused(404, "ApiObjectNotFoundException", "No address was found at this location.");
			return RestApi.paged(new JSONArray().put(best != null ? address(c, best, false) : RestApi.areaJson(c, area, false).put("secondary_area_id", area.getInt("id"))));
		}
		}
	}

	private List<JSONObject> places(Country c) throws Exception {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject place : mPlaces) if (place.getString("country").equals(c.mCode)) result.add(place);
		return result;
	}

	/** A street address as an area: the nearest known area's id and city, the address's own name, point and postcode. */
	private static JSONObject address(Country c, JSONObject place, boolean withDetailsId) throws Exception {
		JSONObject area = c.mAreas.get(c.nearestArea(0, place.getDouble("lat"), place.getDouble("lng")));
		String name = place.getString("route") + " " + place.optString("street_number");
		JSONObject o = RestApi.areaJson(c, area, false).put("name", name.trim()).put("display_name", name.trim() + ", " + area.getString("title"))
				.put("latitude", place.getDouble("lat")).put("longitude", place.getDouble("lng")).put("postcode", place.optString("postal_code"))
				.put("secondary_area_id", area.getInt("id"));
		return withDetailsId ? o.put("extended_details_id", place.getString("reference")) : o;
	}
}
