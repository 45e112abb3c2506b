/*
 * Logs a user in with a password grant. The constructor encodes client and user credentials as a
 * form-urlencoded body, and parseBody turns a successful reply into OAuthData flagged as a login.
 * Caching is switched off in the constructor. Username and password are kept so newInstance can
 * rebuild the request through the same constructor.
 */
package unnamed;

import com.android.volley.toolbox.HttpHeaderParser;
import com.global.foodpanda.android.data.models.OAuthData;
import com.global.hellofood.android.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.apache.http.HttpStatus;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class OAuthLoginRequest extends ApiRequest<OAuthData> {

    private final String username;
    private final String password;

    public OAuthLoginRequest(ResponseListener<OAuthData> listener, LoadingEvents.LoadingListener loadingListener, String username,
                             String password) {
        super(1, ApiUrls.oauthTokenUrl(), buildRequestBody(username, password),
                listener, loadingListener, new TypeToken<OAuthData>() {
        }.getType());
        this.username = username;
        this.password = password;
        setShouldCache(false);
    }

    public static String buildRequestBody(String username, String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("client_secret", "YOUR_CLIENT_SECRET");
        params.put("client_id", "android");
        params.put("grant_type", "password");
        params.put("scope", "API_CONSUMER API_GROUP_ORDERS");
        params.put("password", password);
        params.put("username", username);
        // The state value is recomputed each time the body is built, so a request rebuilt by
        // newInstance sends a fresh state.
        params.put("state", AppUtils.randomLetters(10));
        return UrlUtils.buildQueryString(params);
    }

    @Override
    protected NetworkResponse<OAuthData> parseBody(RawResponse response) {
        // A missing response or any status other than 200 becomes an ApiErrorResponse built from
        // the raw response, which may itself be null.
        if (response == null || response.statusCode != HttpStatus.SC_OK) {
            return NetworkResponse.error(new ApiErrorResponse(response));
        } else {
            try {
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                // Dates in the reply are read with an hours:minutes pattern, so a value such as
                // "14:30" maps to a Date.
                Gson gson = new GsonBuilder().setDateFormat("HH:mm").create();
                Type type = new TypeToken<OAuthData>() {
                }.getType();
                OAuthData data = gson.fromJson(jsonString, type);

                // Every successfully parsed object is flagged as a login before it is delivered.
                data.setLoginFlag(true);

                return NetworkResponse.success(data, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return NetworkResponse.error(new ParseError(e));
            }
        }
    }

    @Override
    protected ApiRequest<OAuthData> newInstance() {
        return new OAuthLoginRequest(listener, localeHost, username, password);
    }

    @Override
    protected int getMessageResId() {
        return R.string.NEXTGEN_LOGGING_IN;
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=utf-8";
    }

    @Override
    protected String getParamsEncoding() {
        return "utf-8";
    }

}
