/*
 * Holds two flags, registration and ordered, that initialize reads from JSON; toJSON returns null.
 */
package pt.rocket.framework.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileUsageInfo implements IJSONSerializable {
	
    private boolean registration;
	private boolean ordered;
	
	public boolean getRegistration() {
		return registration;
	}

	public boolean getOrdered() {
		return ordered;
	}

	public MobileUsageInfo() {
		
	}
	
    /**
     * Returns false if either key is missing or not a boolean; registration may already be set
     * when ordered fails.
     */
    @Override
	public boolean initialize(JSONObject jsonObject) {

        boolean returnValue = true;
        try {
			this.registration = jsonObject.getBoolean("registration");
			this.ordered = jsonObject.getBoolean("ordered");
		} catch (JSONException e) {
			e.printStackTrace();
			returnValue = false;
		}
		
		return returnValue;
	}

    
    @Override
	public JSONObject toJSON() {

        return null;
	}
}
