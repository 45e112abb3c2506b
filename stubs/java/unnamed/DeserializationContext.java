// Stands in for Gson's com.google.gson.JsonDeserializationContext, which it carries.
package unnamed;

import com.google.gson.JsonDeserializationContext;

public class DeserializationContext {

    final JsonDeserializationContext context;

    DeserializationContext(JsonDeserializationContext context) {
        this.context = context;
    }
}
