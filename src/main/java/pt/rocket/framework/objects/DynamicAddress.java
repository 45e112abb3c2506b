package pt.rocket.framework.objects;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONObject;

/**
 * One address form field, ordered by position.
 */
public class DynamicAddress implements IJSONSerializable,
		Comparable<DynamicAddress> {

	private int id = 0;
	private String name = "";
	private Boolean disabled = false;
	private Boolean required = false;
	private String label = "";
	private String instructions = "";
	private int position = 0;
	private Boolean visible = false;

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the disabled
	 */
	public Boolean getDisabled() {
		return disabled;
	}

	/**
	 * @return the required
	 */
	public Boolean getRequired() {
		return required;
	}

	/**
	 * @return the instructions
	 */
	public String getInstructions() {
		return instructions;
	}

	/**
	 * @return the position
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * @return the visible
	 */
	public Boolean getVisibility() {
		return visible;
	}
	
	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}
	
	@Override
	public boolean initialize(JSONObject jsonObject) {

		// A missing or non-numeric id makes parseInt throw NumberFormatException out of
		// initialize. A JSON number 5 reads as "5" and parses.
		id = Integer.parseInt(jsonObject.optString("id", ""));
		name = jsonObject.optString("name", "");
		disabled = jsonObject.optBoolean("disabled", false);
		required = jsonObject.optBoolean("required", false);
		visible = jsonObject.optBoolean("visible", false);
		label = jsonObject.optString("label", "");
		// Lowercased first, so that capitalize yields "Flat Number" from "FLAT NUMBER".
		// Lowercasing uses the default locale.
		label = label.toLowerCase();
		label = WordUtils.capitalize(label);
		// A missing position defaults to 0, so such fields sort first.
		position = jsonObject.optInt("position");

		return true;
	}

	@Override
	public JSONObject toJSON() {
		return null;
	}

	/**
	 * Ascending by position. A null argument and equal positions both give 0.
	 */
	@Override
	public int compareTo(DynamicAddress arg0) {

		int result = 0;
		if (arg0 != null) {

			Integer myOrder = this.position;
			result = myOrder.compareTo(arg0.getPosition());
		}

		return result;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param disabled
	 *            the disabled to set
	 */
	public void setDisabled(Boolean disabled) {
		this.disabled = disabled;
	}

	/**
	 * @param required
	 *            the required to set
	 */
	public void setRequired(Boolean required) {
		this.required = required;
	}

	/**
	 * @param label
	 *            the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @param instructions
	 *            the instructions to set
	 */
	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	/**
	 * @param position
	 *            the position to set
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * @param visible
	 *            the visible to set
	 */
	public void setVisible(Boolean visible) {
		this.visible = visible;
	}
}
