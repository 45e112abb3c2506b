/*
 * Reads an open flag from the first element of the "data" array in a response object.
 */
package pt.rocket.framework.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class VentureSchedule implements IJSONSerializable {
	private boolean opened;
	
	public boolean isOpened() {
		return opened;
	}

	@Override
	public boolean initialize(JSONObject result) {
		boolean success = false;
		// Reset first, so a missing array, an empty array or a missing flag leaves it false and
		// returns false.
		opened = false;
		try {
			opened = result.getJSONArray("data").getJSONObject(0).getBoolean("open");
			success = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return success;
	}

	@Override
	public JSONObject toJSON() {
		return null;
	}
}
