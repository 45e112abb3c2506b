/*
 * Language value read from and written to the same code and title keys. toString gives the title
 * for display.
 */
package pt.rocket.framework.objects;

import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.Constants;
import pt.rocket.framework.Log;

/**
 * One language offered by the configuration (configuration/get, "languages"). The code has the
 * form COUNTRY_language, e.g. "KE_en"; the title is the name shown to the user.
 */
public class Language implements IJSONSerializable {

	private String mCode;
	private String mTitle;

	public Language() {
		mCode = "";
		mTitle = "";
	}

	/**
	 * Sets the fields directly, without any JSON parsing.
	 */
	public Language(String code, String title) {
		mCode = code;
		mTitle = title;
	}

	public String getCode() {
		return mCode;
	}

	public String getTitle() {
		return mTitle;
	}

	@Override
	public boolean initialize(JSONObject jsonObject) {
		try {
			// Both keys are required; if code is read and title is missing, the new code stays and
			// false is returned.
			mCode = jsonObject.getString(Constants.JSON_CODE_TAG);
			mTitle = jsonObject.getString(Constants.JSON_TITLE_TAG);
			return true;
		} catch (JSONException e) {
			Log.e("language", e.getMessage());
		}
		return false;
	}

	@Override
	public JSONObject toJSON() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(Constants.JSON_CODE_TAG, mCode);
			jsonObject.put(Constants.JSON_TITLE_TAG, mTitle);
		} catch (JSONException e) {
			Log.e("language", e.getMessage());
		}
		return jsonObject;
	}

	@Override
	public String toString() {
		// Pickers that print the object show the title; super.toString() is used only for a null
		// title.
		return mTitle != null ? mTitle : super.toString();
	}
}
