/*
 * Reads a raw error response body as JSON and keeps the parts the app shows to users. The
 * constructor passes the response to the parent class and then to parseResponse, which fills the
 * fields once. The getters only read those fields afterwards. Fields whose keys are missing stay
 * null. A body that cannot be decoded or parsed leaves every field at its default.
 */
package unnamed;

import com.android.volley.toolbox.HttpHeaderParser;
import com.global.foodpanda.android.data.models.CustomerError;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class ApiErrorResponse extends ApiError {

	private String developerMessage;

	private String exceptionType;

    private String message;

	private ArrayList<CustomerError> customerErrors;

	private int statusCode;

    public ApiErrorResponse(RawResponse response) {
		super(response);
		parseResponse(response);
	}

	/**
	 * Decodes the bytes with the charset from the response headers and parses them. If "data"
	 * holds "items", only customerErrors is filled and the three message fields stay null.
	 * Otherwise the three message fields are set, with "" for missing or JSON-null values.
	 */
	private void parseResponse(final RawResponse pResponse) {
		try {
			final String responseString = new String(pResponse.data, HttpHeaderParser.parseCharset(pResponse.headers));
			JsonParser parser = new JsonParser();
			JsonElement rootElem = parser.parse(responseString);
			if (rootElem.isJsonObject()) {
				JsonObject rootObj = rootElem.getAsJsonObject();
				if (rootObj.isJsonObject()) {
					if (rootObj.has("status_code")) {
						statusCode = rootObj.get("status_code").getAsInt();
                        Logger.logSimple("Error code " + statusCode);
                    }

					// getAsJsonObject throws if "data" is not an object, and that exception is not
					// among those caught below.
					if (rootObj.has("data")) {
						JsonObject data = rootObj.get("data").getAsJsonObject();
						if (data.has("items")) {
							Gson g = new Gson();
							// Gson needs the TypeToken to build a list of CustomerError objects
							// rather than a list of untyped maps.
							customerErrors = g.fromJson(data.get("items").toString(),
									new TypeToken<ArrayList<CustomerError>>() {
									}.getType());
						} else {
							if (data.has("developer_message") && !data.get("developer_message").isJsonNull()) {
								developerMessage = data.get("developer_message").getAsString();
							} else {
								developerMessage = "";
							}
                            Logger.logSimple("Error status" + developerMessage);

							if (data.has("message") && !data.get("message").isJsonNull()) {
								message = data.get("message").getAsString();
							} else {
									message = "";
							}
                            Logger.logSimple("Error message" + message);

							if (data.has("exception_type") && !data.get("exception_type").isJsonNull()) {
								exceptionType = data.get("exception_type").getAsString();
							} else {
								exceptionType = "";
							}
                            Logger.logSimple("Error exception_type " + exceptionType);

						}
					}
					// A top-level "error_description" is read last, so it replaces any message
					// taken from "data".
					if (rootObj.has("error_description")) {
						message = rootObj.get("error_description").getAsString();
					}
				}
			}
		} catch (UnsupportedEncodingException | JsonSyntaxException e) {
			e.printStackTrace();
		}
	}

	public String getDeveloperMessage() {
		return developerMessage;
	}

	public String getExceptionType() {
		return exceptionType;
	}

	@Override
	public String getMessage() {
		return message;
	}

    public ArrayList<CustomerError> getCustomerErrors() {
		return customerErrors;
	}

	/**
	 * Joins each customer error message with a newline between entries. For messages "A" and "B"
	 * it returns "A\nB". With no item list it returns "".
	 */
	public String getErrorMessages() {
		StringBuilder errorMessages = new StringBuilder();
		if (customerErrors != null) {
			int index = 0;
			for (CustomerError customerError : customerErrors) {
				if (index > 0) {
					errorMessages.append("\n");
				}
				errorMessages.append(customerError.getMessage());
				index++;
			}
		}
		return errorMessages.toString();
	}
}
