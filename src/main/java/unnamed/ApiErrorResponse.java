package unnamed;

import com.android.volley.toolbox.HttpHeaderParser;
import com.global.foodpanda.android.data.models.CustomerError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Reads error details from the response body. The fields stay null when the body is not an object
 * or cannot be decoded or parsed.
 */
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

	private void parseResponse(final RawResponse pResponse) {
		try {
			// The charset comes from the headers. An unsupported one is caught below and leaves
			// every field unset.
			final String responseString = new String(pResponse.data, HttpHeaderParser.parseCharset(pResponse.headers));
			JsonTextParser parser = new JsonTextParser();
			JsonNode rootElem = parser.parse(responseString);
			if (rootElem.isObject()) {
				JsonObjectNode rootObj = rootElem.asObject();
				if (rootObj.isObject()) {
					if (rootObj.has("status_code")) {
						statusCode = rootObj.get("status_code").asInt();
                        Logger.logSimple("Error code " + statusCode);
                    }

					// With "items", only customerErrors is filled and the three message fields
					// stay null. Without it, each missing or null key becomes "".
					if (rootObj.has("data")) {
						JsonObjectNode data = rootObj.get("data").asObject();
						if (data.has("items")) {
							Gson g = new Gson();
							customerErrors = g.fromJson(data.get("items").toString(),
									new TypeToken<ArrayList<CustomerError>>() {
									}.getType());
						} else {
							if (data.has("developer_message") && !data.get("developer_message").isNull()) {
								developerMessage = data.get("developer_message").asString();
							} else {
								developerMessage = "";
							}
                            Logger.logSimple("Error status" + developerMessage);

							if (data.has("message") && !data.get("message").isNull()) {
								message = data.get("message").asString();
							} else {
									message = "";
							}
                            Logger.logSimple("Error message" + message);

							if (data.has("exception_type") && !data.get("exception_type").isNull()) {
								exceptionType = data.get("exception_type").asString();
							} else {
								exceptionType = "";
							}
                            Logger.logSimple("Error exception_type " + exceptionType);

						}
					}
					// A root-level error_description overrides any message read from data.
					if (rootObj.has("error_description")) {
						message = rootObj.get("error_description").asString();
					}
				}
			}
		} catch (UnsupportedEncodingException | JsonSyntaxFailure e) {
			// Failures are only printed, so construction always completes.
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
	 * Joins the messages with "\n" and no trailing newline: "a" and "b" give "a\nb". Null
	 * customerErrors gives "".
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
