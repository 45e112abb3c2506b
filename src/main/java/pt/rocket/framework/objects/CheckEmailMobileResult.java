/*
 * Holds whether a mobile number and an email address already exist, read from "mobile_exists"
 * (optional, false when absent) and "email_exists" (required). initialize always returns false,
 * even on success, and toJSON returns null.
 */
package pt.rocket.framework.objects;

import org.json.JSONObject;

public class CheckEmailMobileResult implements IJSONSerializable {
	
	private boolean existsMobile = false;
	private boolean existsEMail = false;
	
	public boolean getExistsMobile() {
		return this.existsMobile;
	}
	
	public boolean getExistsEMail () {
		return this.existsEMail;
	}

	@Override
	public boolean initialize(JSONObject jsonObject) {
		try {
			
			existsMobile = jsonObject.optBoolean("mobile_exists");
			existsEMail = jsonObject.getBoolean("email_exists");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

	@Override
	public JSONObject toJSON() {
		return null;
	}

}
