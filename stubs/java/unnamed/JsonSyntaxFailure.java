// Stands in for Gson's com.google.gson.JsonSyntaxException (final in Gson): text that is not
// well-formed JSON.
package unnamed;

import com.google.gson.JsonParseException;

public class JsonSyntaxFailure extends JsonParseException {

    public JsonSyntaxFailure(Throwable cause) {
        super(cause);
    }
}
