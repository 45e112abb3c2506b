/*
 * Holds two status flags, customer and email, read from JSON; both start false.
 */
package pt.rocket.framework.objects;

import org.json.JSONObject;

public class ForgottenPassword implements IJSONSerializable {
	
	private boolean customerStatus;
	private boolean emailStatus;
	
	public ForgottenPassword (boolean customerStatus, boolean emailStatus) {
		this.customerStatus = customerStatus;
		this.emailStatus = emailStatus;
	}
	
	public ForgottenPassword () {
		super();
		this.customerStatus = false;
		this.emailStatus = false;
		
	}
	
	public boolean getCustomerStatus() {
		return this.customerStatus;
	}
	
	public void setCustomerStatus(boolean status) {
		customerStatus = status;
	}
	
	public boolean getEmailStatus() {
		return this.emailStatus;
	}
	
	public void setEmailStatus(boolean status) {
		emailStatus = status;
	}

	/**
	 * Each absent key resets its flag to false rather than keeping the old value, and org.json's
	 * optBoolean also accepts the strings "true" and "false". Always returns true.
	 */
	@Override
	public boolean initialize(JSONObject jsonObject) {
		
		customerStatus = jsonObject.optBoolean("customer_status", false);
		emailStatus = jsonObject.optBoolean("email_status", false);
		
		return true;
	}

	/**
	 * Returns null, so this object has no JSON form.
	 */
	@Override
	public JSONObject toJSON() {
		return null;
	}

}
