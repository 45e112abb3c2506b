/*
 * City value parsed from JSON by initialize, written back by toJSON and passed between screens as
 * a Parcelable. updateCity refreshes a city from another while keeping its id. compareTo orders
 * cities by title with case ignored.
 */
package pt.rocket.framework.objects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.Constants;
import pt.rocket.framework.Log;

/**
 * One city of the selected country, as listed by city/search. A new City has id -100, which the
 * app reads as "no city", an empty title and coordinates 0.
 */
public class City implements IJSONSerializable, Parcelable, Comparable<City> {

	/**
	 * Marks a city that no id has been read into yet.
	 */
	private static final int INVALID_ID = -100;

	private int mId;
	private String mTitle;
	private double mLatitude;
	private double mLongitude;

	public City() {
		mId = INVALID_ID;
		mTitle = "";
		mLatitude = 0;
		mLongitude = 0;
	}

	public City(int id, String title) {
		// this() sets the coordinates to 0 before the id and title are replaced.
		this();
		mId = id;
		mTitle = title;
	}

	public int getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	/**
	 * Copies every field except the id from the given city.
	 */
	public void updateCity(City city) {
		// Keeps mId, so the receiving city stays the same city for code that looks it up by id.
		mTitle = city.mTitle;
		mLatitude = city.mLatitude;
		mLongitude = city.mLongitude;
	}

	@Override
	public boolean initialize(JSONObject jsonObject) {
		try {
			// getInt also accepts numeric text such as "12"; fields read before a failing key keep
			// their new values, so a false return can leave the id changed.
			mId = jsonObject.getInt(Constants.JSON_ID_TAG);
			mTitle = jsonObject.getString(Constants.JSON_TITLE_TAG);
			// Missing coordinates default to 0, the same as for a new City.
			mLatitude = jsonObject.optDouble(Constants.JSON_LATITUDE_TAG, 0);
			mLongitude = jsonObject.optDouble(Constants.JSON_LONGITUDE_TAG, 0);
			return true;
		} catch (JSONException e) {
			Log.e("city", e.getMessage());
		}
		return false;
	}

	@Override
	public JSONObject toJSON() {
		JSONObject jsonObject = new JSONObject();
		// A non-finite coordinate makes put throw, and the object is then returned with only the
		// keys put before it.
		try {
			jsonObject.put(Constants.JSON_ID_TAG, mId);
			jsonObject.put(Constants.JSON_TITLE_TAG, mTitle);
			jsonObject.put(Constants.JSON_LATITUDE_TAG, mLatitude);
			jsonObject.put(Constants.JSON_LONGITUDE_TAG, mLongitude);
		} catch (JSONException e) {
			Log.e("city", e.getMessage());
		}
		return jsonObject;
	}

	@Override
	public int compareTo(City other) {
		// A missing city or a null title compares as equal (0).
		if (other == null || mTitle == null || other.mTitle == null) {
			return 0;
		}
		// Case is ignored, so "bonn" sorts after "Berlin" because 'e' comes before 'o'.
		return mTitle.compareToIgnoreCase(other.mTitle);
	}

	@Override
	public String toString() {
		return mTitle != null ? mTitle : super.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// City(Parcel) must read the fields back in exactly this write order.
		dest.writeInt(mId);
		dest.writeString(mTitle);
		dest.writeDouble(mLatitude);
		dest.writeDouble(mLongitude);
	}

	private City(Parcel in) {
		mId = in.readInt();
		mTitle = in.readString();
		mLatitude = in.readDouble();
		mLongitude = in.readDouble();
	}

	public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
		public City createFromParcel(Parcel in) {
			return new City(in);
		}

		public City[] newArray(int size) {
			return new City[size];
		}
	};
}
