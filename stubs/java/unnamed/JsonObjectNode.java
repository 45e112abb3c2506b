// Stands in for Gson's com.google.gson.JsonObject: a JSON object node with keyed members.
package unnamed;

import com.google.gson.JsonObject;

public class JsonObjectNode extends JsonNode {

    private final JsonObject object;

    JsonObjectNode(JsonObject object) {
        super(object);
        this.object = object;
    }

    public boolean has(String key) {
        return object.has(key);
    }

    public JsonNode get(String key) {
        return JsonNode.of(object.get(key));
    }
}
