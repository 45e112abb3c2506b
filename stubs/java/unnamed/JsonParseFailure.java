// Stands in for Gson's com.google.gson.JsonParseException.
package unnamed;

import com.google.gson.JsonParseException;

public class JsonParseFailure extends JsonParseException {

    public JsonParseFailure(String message) {
        super(message);
    }
}
