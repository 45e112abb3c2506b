/*
 * Models an area with an id, area id, city id, title and coordinates, filled from JSON by
 * initialize and written back by toJSON. The same AreaTags keys label the Bundle that
 * writeToParcel fills and the private Parcel constructor reads, so the JSON form and the parcel
 * form change together. Areas order by title, and updateAreaFields copies another area's data
 * while keeping this id.
 */
package pt.rocket.framework.objects;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.Log;

public class Area implements IJSONSerializable, Parcelable, Comparable<Area> {

	public static int INVALID_ID=-100;
	/*
	 * json schema.
	 */
	private static class AreaTags {
		public final static String ID = "id";
		public final static String CITY_ID = "city_id";
		public static final String TITLE = "title";
		public static final String AREA_ID = "area_id";
		public static final String LATITUDE = "latitude";
		public static final String LONGITUDE = "longitude";
	}

	public int getId() {
		return id;
	}

	public int getCityId() {
		return cityId;
	}
	
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
	
	public void setAreaId(int areaId){
		this.areaId = areaId;
	}
	
	public int getAreaId(){
		return areaId;
	}

	public String getTitle() {
		return title;
	}

	private String title;
	private int id;
	private int cityId;
	private int areaId;
	
	private double latitude;
	private double longitude;
	
	
	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * cityId and areaId stay 0; only id and the two coordinates get the sentinel values.
	 */
	public Area() {
		super();
		title = "";
		id = INVALID_ID;
		latitude = INVALID_LOCATION;
		longitude = INVALID_LOCATION;
	}

	public Area(int id, String title ){
		this();
		this.title = title;
		this.id = id;
	}
	
	public static double INVALID_LOCATION=-1000;
	/**
	 * Returns false when id, area_id or title is missing, or when city_id is missing at both
	 * levels; fields read before the failure keep their new values.
	 */
	@Override
	public boolean initialize(JSONObject jsonObject) {
		

		try {

			// Get the data for this object
			id = jsonObject.getInt(AreaTags.ID);
			areaId = jsonObject.getInt(AreaTags.AREA_ID);
			// isNull is true for both a missing key and a JSON null, and either case falls back,
			// e.g. {"city_id":null,"Area":{"city_id":3}} gives cityId 3.
			if (!jsonObject.isNull(AreaTags.CITY_ID)) {
				cityId = jsonObject.getInt(AreaTags.CITY_ID);
			}
			else{// fall back to the city id of the nested "Area" object
				cityId =jsonObject.getJSONObject("Area").getInt(AreaTags.CITY_ID);
			}
			title = jsonObject.getString(AreaTags.TITLE);
			// Tries "latitude", then "lat", then 0.0, so an object with neither key gets 0.0
			// rather than INVALID_LOCATION.
			latitude = jsonObject.isNull(AreaTags.LATITUDE) ?jsonObject.optDouble("lat",0.0): jsonObject.getDouble(AreaTags.LATITUDE);
			longitude = jsonObject.isNull(AreaTags.LONGITUDE) ?jsonObject.optDouble("lon",0.0):jsonObject.getDouble(AreaTags.LONGITUDE);
			
			Log.d("checkout","latitude  = "+ latitude);
			Log.d("checkout","longitude  = "+ longitude);
			Log.d("checkout",jsonObject.toString());
			
			return true;
		} catch (JSONException jsonEx) {
			jsonEx.printStackTrace();
			Log.e("checkout", jsonEx.getMessage());
		}

		return false;
	}

	/**
	 * A JSONException, such as org.json rejecting a NaN coordinate, skips the remaining puts, and
	 * the partial object is still returned.
	 */
	@Override
	public JSONObject toJSON() {

		JSONObject jsonObject = new JSONObject();

		/*
		 * Put the data into json object
		 */
		try {

			jsonObject.put(AreaTags.ID, id);
			jsonObject.put(AreaTags.CITY_ID, cityId);
			jsonObject.put(AreaTags.AREA_ID, areaId);
			jsonObject.put(AreaTags.TITLE, title);
			jsonObject.put(AreaTags.LATITUDE, latitude);
			jsonObject.put(AreaTags.LONGITUDE, longitude);


		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	/** Implement {@link Parcelable} */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * All fields go into one Bundle and are read back by key in the private Parcel constructor, so
	 * their write order does not matter.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		Bundle bundle = new Bundle();
		bundle.setClassLoader(getClass().getClassLoader());
		bundle.putInt(AreaTags.ID, id);
		bundle.putInt(AreaTags.CITY_ID, cityId);
		bundle.putString(AreaTags.TITLE, title);
		bundle.putInt(AreaTags.AREA_ID, areaId);
		bundle.putDouble(AreaTags.LATITUDE, latitude);
		bundle.putDouble(AreaTags.LONGITUDE, longitude);

		out.writeBundle(bundle);
	}

	public static final Parcelable.Creator<Area> CREATOR = new Parcelable.Creator<Area>() {
		public Area createFromParcel(Parcel in) {
			return new Area(in);
		}

		public Area[] newArray(int size) {
			return new Area[size];
		}
	};

	/**
	 * Does not chain to the no-argument constructor, so a key missing from the Bundle yields 0 or
	 * a null title rather than the sentinels.
	 */
	private Area(Parcel in) {
		Bundle bundle = in.readBundle();
		bundle.setClassLoader(getClass().getClassLoader());
		id = bundle.getInt(AreaTags.ID);
		cityId = bundle.getInt(AreaTags.CITY_ID);
		title = bundle.getString(AreaTags.TITLE);
		areaId = bundle.getInt(AreaTags.AREA_ID);
		latitude = bundle.getDouble(AreaTags.LATITUDE);
		longitude = bundle.getDouble(AreaTags.LONGITUDE);

	}

	@Override
	public String toString() {
		return title != null ? title : super.toString();
	}

	@Override
	public int compareTo(Area other) {
		// Returns 0 when other is null or this title is null; otherwise titles compare
		// lexicographically, so "Alpha" precedes "Beta".
		boolean status = (other == null ? false : true)
				& (title != null ? true : false);
		return status ? title.compareTo(other.getTitle()) : 0;
	}
	
	/**
	 * Leaves id untouched, so this area keeps its own identity.
	 */
	public void updateAreaFields(Area area)
	{
		areaId = area.areaId;
		cityId = area.cityId;
		latitude = area.latitude;
		longitude = area.longitude;
		title = area.title;
	}

}
