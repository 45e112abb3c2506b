// Stands in for Gson's com.google.gson.JsonDeserializer: registered with a GsonBuilder, Gson's tree
// and context are handed on as JsonNode and DeserializationContext.
package unnamed;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public interface ElementDeserializer<T> extends JsonDeserializer<T> {

    T deserialize(JsonNode json, Type typeOfT, DeserializationContext context) throws JsonParseFailure;

    @Override
    default T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return deserialize(JsonNode.of(json), typeOfT, new DeserializationContext(context));
    }
}
