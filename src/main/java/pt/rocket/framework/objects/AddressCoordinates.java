/*
 * Holds a latitude/longitude pair parsed from JSON or set directly, plus a post code, title and
 * City that only their setters assign.
 */
package pt.rocket.framework.objects;

import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.Log;

public class AddressCoordinates {

	/**
	 * Both coordinates stay 0 until initialize or a setter assigns them.
	 */
	private double latitude = 0;
	private double longitude = 0;
	
	private String mPostCode;
	private String mTitle;
	private City mCity;
	
	

	public double getLat() {
		return latitude;
	}

	public double getLong() {
		return longitude;

	}

	public boolean initialize(JSONObject jsonObject) {
		try {
			// If "lat" is missing or not a number, the JSONException skips "lng" too, so both keep
			// their earlier values; a bad "lng" leaves the new latitude in place.
			latitude = jsonObject.getDouble("lat");

			longitude = jsonObject.getDouble("lng");
			Log.i(" COORDS ", " LAT " + latitude + " LONG "
					+ longitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public String getPostCode() {
		return mPostCode;
	}

	public void setPostCode(String postCode) {
		this.mPostCode = postCode;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public City getCity() {
		return mCity;
	}

	public void setCity(City city) {
		this.mCity = city;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

}
