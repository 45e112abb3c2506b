/*
 * Decides from the JSON body alone whether a raw response counts as an error. The headers are used
 * only to pick the charset. Parsing failures and a body that is not an object both count as
 * errors.
 */
package unnamed;

import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;

public class ResponseStatusChecker {

	// true unless the body reports status code 200/201 or a true "status" flag
	public static boolean isErrorResponse(final RawResponse pResponse) {
		try {
			final String responseString = new String(pResponse.data, HttpHeaderParser.parseCharset(pResponse.headers));
			JsonParser parser = new JsonParser();
			JsonElement rootElem = parser.parse(responseString);
			JsonObject rootObj = rootElem.getAsJsonObject();
			// && binds tighter than ||, so either check is enough. For example,
			// {"status_code":404,"status":true} is not treated as an error.
			if (rootObj.has("status_code")
					&& (rootObj.get("status_code").getAsInt() == 200 || rootObj.get("status_code").getAsInt() == 201)
					|| (rootObj.has("status") && rootObj.get("status").getAsBoolean())) {
				return false;
			}
		} catch (UnsupportedEncodingException | JsonSyntaxException | NoClassDefFoundError | IllegalStateException
			| OutOfMemoryError e)
		{
			// Any parse or decoding problem, including running out of memory, is reported as an
			// error rather than thrown.
			return true;
		}
		return true;
	}
}
