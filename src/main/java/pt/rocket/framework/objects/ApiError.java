package pt.rocket.framework.objects;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.Log;

/**
 * This class represents an error received from the API
 * 
 * 
 */
public class ApiError implements IJSONSerializable {

	private int code = 0;
	private String message = "";
	private String displayMessage = "";
	private String completeMessage = "";

	private ArrayList<String> errorCodes;

	/**
	 * Constructor - Creates an empty object
	 */
	public ApiError() {
	}

	/**
	 * Constructor - With code for given error code.
	 * @param code The error code.
	 */
	public ApiError(int code) {
		// setDisplayMessage must run first, because message and completeMessage are copied from
		// displayMessage.
		this.code = code;
		this.setDisplayMessage(code);
		this.message = this.displayMessage;
		this.completeMessage = this.displayMessage;
		this.errorCodes = new ArrayList<String>();
	}

	public int getCode() {
		return code;
	}

	/**
	 * This method returns the message to show the customer
	 */
	public String getMessage() {
		return this.displayMessage;
	}

	/**
	 * This method returns complete message from response.
	 */
	public String getCompleteMessage() {
		return this.completeMessage;
	}

	public ArrayList<String> getErrorCodes() {
		return errorCodes;
	}

	/**
	 * Complete the data for the object from a json object
	 * 
	 * @param jsonObject
	 *            The json object with the data
	 * @return always true
	 */
	@Override
	public boolean initialize(JSONObject jsonObject) {
		try {
			Log.d("error", "Error initialization: " + jsonObject.toString());

			// The codes list is reset before parsing, so it is empty even when parsing fails. If
			// "msg" is missing, the code is already replaced while the three messages keep their
			// previous values.
			this.errorCodes = new ArrayList<String>();
			this.code = jsonObject.getInt("code");
			this.message = jsonObject.getString("msg");
			this.displayMessage = this.message;
			this.completeMessage = this.message;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Creates a JSONObject with the data of the object.
	 * 
	 * @return The data of the object encapsulated on a json object
	 */
	@Override
	public JSONObject toJSON() {
		return null;
	}

	/**
	 * This method set the message to show the customer, based on error code
	 * @param code
	 */
	private void setDisplayMessage(int code) {

		// Codes 0 to 5 have fixed texts, and any other code gets the same text as 0. Only the int
		// constructor calls this, so errors built from JSON show the server's msg.
		switch (code) {
		case 0:
			displayMessage = "There was an error on the server.\nPlease retry your action.";
			break;
		case 1:
			displayMessage = "Your session has expired.\nPlease re-open the application to continue.";
			break;
		case 2:
			displayMessage = "There was an error contacting the server.\nPlease try again later.";
			break;
		case 3:
			displayMessage = "Your request returned no results form the server.\nPlease change your query.";
			break;
		case 4:
			displayMessage = "Internal error.\nA parameter is missing.\n\nPlease contact support.";
			break;
		case 5:
			displayMessage = "Oops! The panda had a hiccup. Please try again.";
			break;
		default:
			displayMessage = "There was an error on the server.\nPlease retry your action.";
			break;
		}

	}

}
