/*
 * Reads one delivery fee rule: a minimum value, a maximum value, a fee and a type, each amount
 * given as text or a number and parsed with Double.parseDouble.
 */
package pt.rocket.framework.objects;

import org.json.JSONObject;

public class DeliveryFeeCondition implements IJSONSerializable {

	private Double minimumValue;
	private Double maximumValue;
	private Double fee;
	private String type;

	public Double getMinimumValue() {
		return minimumValue;
	}

	public Double getMaximumValue() {
		return maximumValue;
	}

	public Double getFee() {
		return fee;
	}
	
	public String getType() {
		return type;
	}

	/**
	 * An absent amount becomes 0.0 through the "0.0" default. An empty string gives 0.0 for the
	 * bounds but leaves fee null, and non-numeric text throws an uncaught NumberFormatException;
	 * otherwise the method returns true.
	 */
	@Override
	public boolean initialize(JSONObject jsonObject) {

		if (!jsonObject.optString("minimum_value", "0.0").equals("")) {
				this.minimumValue =Double.parseDouble(jsonObject.optString("minimum_value",
						"0.0"));
		}
		else {
			minimumValue = 0.0;
		}
		
		if (!jsonObject.optString("maximum_value", "0.0").equals("")) {
			this.maximumValue = Double.parseDouble(jsonObject.optString("maximum_value",
					"0.0"));
		}
		else {
			maximumValue = 0.0;
		}
			
		if (!jsonObject.optString("fee", "0.0").equals("")) {
			this.fee =Double.parseDouble(jsonObject.optString("fee",
					"0.0"));
		} 
		
		type = jsonObject.optString("type");
		            
		return true;
	}

	@Override
	public JSONObject toJSON() {
		return null;
	}
}
