/*
 * Empty answer holder for a registration: initialize accepts any answer and keeps nothing from it.
 */
package pt.rocket.framework.objects;

import org.json.JSONObject;

/**
 * The answer to a registration (customer/save). The app logs in with the registered e-mail and
 * password afterwards, so nothing of it is kept.
 */
public class CustomerRegistration implements IJSONSerializable {

	public CustomerRegistration() {
	}

	@Override
	public boolean initialize(JSONObject jsonObject) {
		return true;
	}

	@Override
	public JSONObject toJSON() {
		return null;
	}
}
