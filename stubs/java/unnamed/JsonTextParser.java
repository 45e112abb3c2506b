// Stands in for Gson's com.google.gson.JsonParser: parses text into a JsonNode tree.
package unnamed;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public class JsonTextParser {

    public JsonNode parse(String json) throws JsonSyntaxFailure {
        try {
            return JsonNode.of(new JsonParser().parse(json));
        } catch (JsonParseException e) {
            throw new JsonSyntaxFailure(e);
        }
    }
}
