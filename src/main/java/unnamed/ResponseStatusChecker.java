package unnamed;

import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class ResponseStatusChecker {

	// true unless the body reports status code 200/201 or a true "status" flag
	public static boolean isErrorResponse(final RawResponse pResponse) {
		try {
			final String responseString = new String(pResponse.data, HttpHeaderParser.parseCharset(pResponse.headers));
			JsonTextParser parser = new JsonTextParser();
			JsonNode rootElem = parser.parse(responseString);
			// Any of the caught failures, including a body that cannot be decoded or parsed,
			// counts as an error.
			JsonObjectNode rootObj = rootElem.asObject();
			// && binds tighter than ||, so either a status_code of 200 or 201, or a true status
			// flag, is enough.
			if (rootObj.has("status_code")
					&& (rootObj.get("status_code").asInt() == 200 || rootObj.get("status_code").asInt() == 201)
					|| (rootObj.has("status") && rootObj.get("status").asBoolean())) {
				return false;
			}
		} catch (UnsupportedEncodingException | JsonSyntaxFailure | NoClassDefFoundError | IllegalStateException
			| OutOfMemoryError e)
		{
			return true;
		}
		return true;
	}
}
