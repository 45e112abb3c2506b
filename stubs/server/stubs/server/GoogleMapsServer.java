// Stand-in for the Google Maps web services the app calls: Places autocomplete and place details (GoogleAutoCompleteAddressArrayList) and reverse geocoding (GoogleAutoCompleteLocationArrayList). A small HTTP server on 127.0.0.1 answering from the known addresses of stubs/server/places.json; like Google it gzips an answer when the request accepts gzip.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.Normalizer;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class GoogleMapsServer {

	public static final String DATA_FILE = "stubs/server/places.json";
	/** Reverse geocoding answers only with a known address this close to the point. */
	static final double REVERSE_MAX_KM = 2;

	private final List<JSONObject> mPlaces;
	private HttpServer mServer;

	private GoogleMapsServer(JSONObject data) throws Exception {
		mPlaces = Country.list(data.getJSONArray("places"));
	}

	public static GoogleMapsServer start() throws IOException {
		final GoogleMapsServer server;
		try {
			server = new GoogleMapsServer(new JSONObject(new String(ApiServer.readFile(DATA_FILE), "UTF-8")));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Cannot read " + DATA_FILE + ": " + e, e);
		}
		server.mServer = ApiServer.serve(0, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				server.handle(exchange);
			}
		});
		return server;
	}

	public String getPlacesUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/maps/api/place";
	}

	public String getGeocodeUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/maps/api/geocode";
	}

	public void stop() {
		mServer.stop(0);
	}

	/** Lower case, accents and punctuation removed: "Bogotá, Calle 60 #9-20" gives "bogota calle 60 9 20". */
	static String plain(String text) {
		String stripped = Normalizer.normalize(text == null ? "" : text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		return stripped.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", " ").trim();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String reply;
		int status = 200;
		try {
			Map<String, String> p = new HashMap<String, String>();
			// Only the parameters read below count here: the API key, language and any others are
			// ignored, so a missing or wrong key is never refused, while Google answers such a
			// request with REQUEST_DENIED.
			ApiServer.parseForm(exchange.getRequestURI().getRawQuery(), p);
			String path = exchange.getRequestURI().getPath();
			if (path.endsWith("/place/autocomplete/json")) {
				reply = autocomplete(p).toString();
			} else if (path.endsWith("/place/details/json")) {
				reply = details(p).toString();
			} else if (path.endsWith("/geocode/json")) {
				reply = geocode(p).toString();
			} else {
				status = 404;
				reply = "{\"status\":\"NOT_FOUND\"}";
			}
		} catch (Exception e) {
			status = 500;
			reply = "{\"status\":\"UNKNOWN_ERROR\"}";
		}
		byte[] body = reply.getBytes("UTF-8");
		String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		if (accepted != null && accepted.contains("gzip")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(zipped);
			gzip.write(body);
			gzip.close();
			body = zipped.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The country of "components=country:XX", or "" for any. */
	private static String country(Map<String, String> p) {
		String components = p.containsKey("components") ? p.get("components") : "";
		return components.startsWith("country:") ? components.substring("country:".length()) : "";
	}

	private static String description(JSONObject place) throws Exception {
		return place.getString("route") + " " + place.getString("street_number") + ", " + place.getString("neighborhood") + ", "
				+ place.getString("locality") + ", " + place.getString("country_name");
	}

	/** Predictions: the known addresses of the country that hold every word of the input. */
	private JSONObject autocomplete(Map<String, String> p) throws Exception {
		String input = plain(p.get("input"));
		if (input.length() == 0) return new JSONObject().put("status", "INVALID_REQUEST").put("predictions", new JSONArray());
		String country = country(p);
		JSONArray predictions = new JSONArray();
		for (JSONObject place : mPlaces) {
			if (country.length() > 0 && !country.equalsIgnoreCase(place.getString("country"))) continue;
			String text = " " + plain(description(place)) + " ";
			boolean all = true;
			for (String word : input.split(" ")) all &= text.contains(" " + word);
			// Every matching known address becomes a prediction, with no limit, while Google
			// returns at most five predictions.
			if (all) {
				predictions.put(new JSONObject().put("description", description(place)).put("reference", place.getString("reference"))
						.put("place_id", place.getString("reference")).put("types", new JSONArray().put("street_address").put("geocode")));
			}
		}
		return new JSONObject().put("status", predictions.length() > 0 ? "OK" : "ZERO_RESULTS").put("predictions", predictions);
	}

	private JSONObject details(Map<String, String> p) throws Exception {
		for (JSONObject place : mPlaces) {
			// Only the reference parameter is looked up, so a request that names the place by
			// place_id gets NOT_FOUND here, while Google's Place Details accepts place_id.
			if (place.getString("reference").equals(p.get("reference"))) {
				return new JSONObject().put("status", "OK").put("result", result(place)
						.put("name", place.getString("route") + " " + place.getString("street_number")));
			}
		}
		return new JSONObject().put("status", "NOT_FOUND");
	}

	/** Reverse geocoding (latlng): the nearest known address within REVERSE_MAX_KM. */
	private JSONObject geocode(Map<String, String> p) throws Exception {
		String[] latlng = p.containsKey("latlng") ? p.get("latlng").split(",") : new String[0];
		if (latlng.length != 2) return new JSONObject().put("status", "INVALID_REQUEST").put("results", new JSONArray());
		double lat = Double.parseDouble(latlng[0].trim()), lng = Double.parseDouble(latlng[1].trim());
		JSONObject nearest = null;
		double best = REVERSE_MAX_KM;
		for (JSONObject place : mPlaces) {
			double km = Country.distanceKm(lat, lng, place.getDouble("lat"), place.getDouble("lng"));
			if (km <= best) {
				best = km;
				nearest = place;
			}
		}
		JSONArray results = new JSONArray();
		// At most one result comes back, always typed street_address with location_type ROOFTOP,
		// and none at all beyond REVERSE_MAX_KM, while Google's reverse geocoding returns several
		// results of other types too (route, locality and so on) for the same point.
		if (nearest != null) results.put(result(nearest).put("types", new JSONArray().put("street_address")));
		return new JSONObject().put("status", nearest != null ? "OK" : "ZERO_RESULTS").put("results", results);
	}

	private static JSONObject result(JSONObject place) throws Exception {
		JSONArray components = new JSONArray()
				.put(component(place.getString("street_number"), "street_number"))
				.put(component(place.getString("route"), "route"))
				.put(component(place.getString("neighborhood"), "neighborhood", "political"))
				.put(component(place.getString("locality"), "locality", "political"))
				.put(component(place.getString("country_name"), "country", "political").put("short_name", place.getString("country")))
				.put(component(place.getString("postal_code"), "postal_code"));
		JSONObject location = new JSONObject().put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng"));
		return new JSONObject().put("formatted_address", description(place)).put("address_components", components)
				.put("geometry", new JSONObject().put("location", location).put("location_type", "ROOFTOP"));
	}

	private static JSONObject component(String name, String... types) throws Exception {
		JSONArray typeArray = new JSONArray();
		for (String type : types) typeArray.put(type);
		return new JSONObject().put("long_name", name).put("short_name", name).put("types", typeArray);
	}
}
