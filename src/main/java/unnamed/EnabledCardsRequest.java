/*
 * Downloads a JSON file of enabled credit cards, from a URL that the hellofood.creditcards.url
 * system property can override. Its enabled_cards object becomes a map from string keys to lists
 * of strings. parseBody parses the JSON by hand, stores the map in SessionStorage as a side
 * effect, and returns it with cache data from the headers. Copies made by newInstance have caching
 * turned off.
 */
package unnamed;

import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import unnamed.LoadingEvents.LoadingListener;
import com.google.gson.JsonParseException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class EnabledCardsRequest extends ApiRequest<HashMap<String, List<String>>>{

    public EnabledCardsRequest(ResponseListener<HashMap<String, List<String>>> responseListener, LoadingListener localeHost) {
        super(0, System.getProperty("hellofood.creditcards.url", "https://api.delivery-service.example/uploads/creditcards.json"), null, responseListener, localeHost,
                new TypeToken<HashMap<String, String>>() {
                }.getType());
    }

    @Override
    protected NetworkResponse<HashMap<String, List<String>>> parseBody(RawResponse response) {
        NetworkResponse<HashMap<String, List<String>>> res;
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            JsonElement root = new JsonParser().parse(json);
            HashMap<String, List<String>> cardsEnabled = null;
            // Once the root has parsed, SessionStorage is updated even if enabled_cards is
            // missing, so a body without that key sets the stored map to null.
            if (root != null) {
                JsonObject jsonObject = root.getAsJsonObject();
                if (jsonObject != null && jsonObject.has("enabled_cards")) {
                    Type cardType = new TypeToken<HashMap<String, List<String>>>() {
                    }.getType();
                    cardsEnabled = new Gson().fromJson(jsonObject.get("enabled_cards"), cardType);
                }
                SessionStorage.setEnabledCreditCards(cardsEnabled);
            }
            res = NetworkResponse.success(cardsEnabled, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            res = NetworkResponse.error(new ParseError(e));
        } catch (JsonParseException e) {
            res = NetworkResponse.error(new ParseError(e));
        }
        return res;
    }

    @Override
    protected ApiRequest<HashMap<String, List<String>>> newInstance() {
        EnabledCardsRequest request = new EnabledCardsRequest(listener, localeHost);
        // Each copy skips the cache, so a resend fetches the file again.
        request.setCacheEnabled(false);
        return request;
    }

    @Override
    protected int getMessageResId() {
        return 0;
    }
}
