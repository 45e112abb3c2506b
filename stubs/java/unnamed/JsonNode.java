// Stands in for Gson's com.google.gson.JsonElement: one value of a parsed JSON tree.
package unnamed;

import com.google.gson.JsonElement;

public class JsonNode {

    final JsonElement element;

    JsonNode(JsonElement element) {
        this.element = element;
    }

    static JsonNode of(JsonElement element) {
        return element == null ? null : new JsonNode(element);
    }

    public boolean isObject() {
        return element.isJsonObject();
    }

    public boolean isNull() {
        return element.isJsonNull();
    }

    public JsonObjectNode asObject() {
        return new JsonObjectNode(element.getAsJsonObject());
    }

    public String asString() {
        return element.getAsString();
    }

    public int asInt() {
        return element.getAsInt();
    }

    public boolean asBoolean() {
        return element.getAsBoolean();
    }

    @Override
    public String toString() {
        return element.toString();
    }
}
