/*
 * Read-only holder built from one prediction object of the Google Places autocomplete answer.
 */
package pt.rocket.framework.objects;

import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.Constants;

/**
 * One prediction of the Google Places autocomplete answer: the text shown to the user and the
 * reference used to ask for the place details.
 */
public class AddressAutocomplete {

	private String mReference;
	private String mDescription;

	/**
	 * Throws when the prediction has no "reference" or "description".
	 */
	public AddressAutocomplete(JSONObject prediction) throws JSONException {
		// getString also turns a number into its text, so only a missing key throws.
		mReference = prediction.getString(Constants.JSON_GOOGLE_REFERENCE_TAG);
		mDescription = prediction.getString(Constants.JSON_GOOGLE_DESCRIPTION_TAG);
	}

	public String getReference() {
		return mReference;
	}

	public String getDescription() {
		return mDescription;
	}

	@Override
	public String toString() {
		// Adapters that print String.valueOf(item) show the description text.
		return mDescription;
	}
}
