/*
 * Country value parsed from the countries list by initialize, written back by toJSON and passed
 * between screens as a Parcelable. The setters let code fill a country outside the JSON path.
 * compareTo orders countries by title with case ignored.
 */
package pt.rocket.framework.objects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.Constants;
import pt.rocket.framework.Log;

/**
 * One country of the countries list (configuration/getmobilecountries). Its url is the base of
 * every other server call for that country. Countries sort by title.
 */
public class Country implements IJSONSerializable, Parcelable, Comparable<Country> {

	private String mCode;
	private String mTitle;
	private String mUrl;
	private String mCurrencyCode;
	private String mImageUrl;

	/**
	 * Every field starts as "", so the getters never return null for a country that was never
	 * initialized.
	 */
	public Country() {
		mCode = "";
		mTitle = "";
		mUrl = "";
		mCurrencyCode = "";
		mImageUrl = "";
	}

	public String getCode() {
		return mCode;
	}

	public void setCode(String code) {
		mCode = code;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getCurrencyCode() {
		return mCurrencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		mCurrencyCode = currencyCode;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}

	/**
	 * code, title and url are required; currency_code and image are optional.
	 */
	@Override
	public boolean initialize(JSONObject jsonObject) {
		try {
			// If any of the three required keys is missing, getString throws; fields read before
			// it keep their new values and false is returned.
			mCode = jsonObject.getString(Constants.JSON_COUNTRY_CODE_TAG);
			mTitle = jsonObject.getString(Constants.JSON_COUNTRY_TITLE_TAG);
			mUrl = jsonObject.getString(Constants.JSON_COUNTRY_URL_TAG);
			// A missing optional key gives "" rather than leaving the old value.
			mCurrencyCode = jsonObject.optString(Constants.JSON_COUNTRY_CURRENCY_CODE_TAG, "");
			mImageUrl = jsonObject.optString(Constants.JSON_COUNTRY_IMAGE_TAG, "");
			return true;
		} catch (JSONException e) {
			Log.e("country", e.getMessage());
		}
		return false;
	}

	@Override
	public JSONObject toJSON() {
		JSONObject jsonObject = new JSONObject();
		try {
			// Writes the same keys initialize reads, so the result can be read back by initialize.
			jsonObject.put(Constants.JSON_COUNTRY_CODE_TAG, mCode);
			jsonObject.put(Constants.JSON_COUNTRY_TITLE_TAG, mTitle);
			jsonObject.put(Constants.JSON_COUNTRY_URL_TAG, mUrl);
			jsonObject.put(Constants.JSON_COUNTRY_CURRENCY_CODE_TAG, mCurrencyCode);
			jsonObject.put(Constants.JSON_COUNTRY_IMAGE_TAG, mImageUrl);
		} catch (JSONException e) {
			Log.e("country", e.getMessage());
		}
		return jsonObject;
	}

	@Override
	public int compareTo(Country other) {
		// A missing country or a null title compares as equal (0).
		if (other == null || mTitle == null || other.mTitle == null) {
			return 0;
		}
		return mTitle.compareToIgnoreCase(other.mTitle);
	}

	@Override
	public String toString() {
		// Lets adapters that print the object show the title.
		return mTitle != null ? mTitle : super.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Country(Parcel) reads the five strings back in this same order; changing one side alone
		// mixes up the fields.
		dest.writeString(mCode);
		dest.writeString(mTitle);
		dest.writeString(mUrl);
		dest.writeString(mCurrencyCode);
		dest.writeString(mImageUrl);
	}

	private Country(Parcel in) {
		mCode = in.readString();
		mTitle = in.readString();
		mUrl = in.readString();
		mCurrencyCode = in.readString();
		mImageUrl = in.readString();
	}

	public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {
		public Country createFromParcel(Parcel in) {
			return new Country(in);
		}

		public Country[] newArray(int size) {
			return new Country[size];
		}
	};
}
