/*
 * Obtains a client-credentials OAuth token and, once it arrives, resends the requests that were
 * waiting for it. One static instance collects those requests through enqueue. getInstance
 * replaces that instance once it has delivered or been canceled, and send() adds each object to
 * the queue only once. On success the token is stored in AppSession and each waiting request is
 * resent via duplicate(). On error they all receive that error, and the session is logged out if a
 * network response came back.
 */
package unnamed;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.global.foodpanda.android.data.models.OAuthData;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class OAuthTokenRequest extends ApiRequest<OAuthData> {

    /**
     * Shared instance that enqueue attaches waiting requests to. It is set to null when a token or
     * an error is handled, so the next call makes a fresh one.
     */
    private static OAuthTokenRequest instance;

    private ArrayList<ApiRequest<?>> pendingRequests;

    /**
     * Set by the first send(), so repeated enqueue calls, each of which calls send(), add this
     * object to the queue only once.
     */
    private boolean queued;

    @Override
    protected void deliverResponse(OAuthData response) {
        handleToken(response);
    }

    private OAuthTokenRequest() {
        // Built with no listener and no loading host, so results go through the overridden
        // deliverResponse and deliverError.
        super(1, ApiUrls.oauthTokenUrl(), buildTokenBody(), null, null,
                new TypeToken<OAuthData>(){}.getType());
        setCacheEnabled(false);
    }

    private static String buildTokenBody() {
        HashMap<String, String> params = new HashMap<>();
        params.put("client_secret", "YOUR_CLIENT_SECRET");
        params.put("client_id", "android");
        params.put("grant_type", "client_credentials");
        params.put("scope", "API_CONSUMER API_GROUP_ORDERS");
        // A random 10-letter state value is made for each instance, so each token request carries
        // a different one.
        params.put("state", AppUtils.randomLetters(10));

        return UrlUtils.buildQueryString(params);
    }

    public static OAuthTokenRequest getInstance() {
        if (instance == null || instance.hasDelivered() || instance.isCanceled()) {
            instance = new OAuthTokenRequest();
        }
        return instance;
    }

    public static void enqueue(ApiRequest<?> apiRequest) {
        OAuthTokenRequest instance = getInstance();
        if (instance.pendingRequests == null) {
            instance.pendingRequests = new ArrayList<ApiRequest<?>>();
        }

        apiRequest.showProgress();
        instance.pendingRequests.add(apiRequest);
        instance.setCacheEnabled(false);
        instance.send();
    }

    @Override
    protected NetworkResponse<OAuthData> parseBody(RawResponse response) {
        NetworkResponse<OAuthData> res;
        // Only status 200 is parsed. Any other status, or a null response, becomes an
        // ApiErrorResponse.
        if (response != null && response.statusCode == 200) {
            try {
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                // Uses its own Gson, which reads dates in OAuthData with the HH:mm pattern.
                OAuthData tokenData = new GsonBuilder().setDateFormat("HH:mm")
                        .create().fromJson(json, new TypeToken<OAuthData>(){}.getType());
                res = NetworkResponse.success(tokenData, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                res = NetworkResponse.error(new ParseError(e));
            }
        } else {
            res = NetworkResponse.error(new ApiErrorResponse(response));
        }
        return res;
    }

    @Override
    public Priority getPriority() {
        return Priority.IMMEDIATE;
    }

    protected void handleToken(OAuthData token) {
        if (token != null) {
            AppSession.setOauthData(token);
        }

        // Cleared before the resends, so a request that needs a token again starts a new token
        // request instead of joining this finished one.
        instance = null;
        if (pendingRequests != null) {
            for (ApiRequest<?> req : pendingRequests) {
                // Each waiting request is resent through duplicate(), and ends (its progress hidden).
                req.duplicate().send();
                req.onRequestFinished();
            }
            pendingRequests.clear();
        }
    }

    @Override
    public void deliverError(ApiError error) {
        if (error.networkResponse != null) {
            SessionStorage.logout();
        }
        instance = null;
        for (ApiRequest<?> req : pendingRequests) {
            req.deliverError(error);
            req.hideProgress();
        }
        pendingRequests.clear();
    }

    @Override
    public void hideProgress() {
        if (pendingRequests != null) {
            for (ApiRequest<?> req : pendingRequests) {
                req.hideProgress();
            }
        }
    }

    @Override
    public void send() {
        if (!queued) {
            queued = true;
            Logger.logMessage("FoodpandaRequest", getUrl());
            try {
                Logger.logMessage("FoodpandaRequest", getHeaders().toString());
            } catch (AuthFailureError e) {

            } AppSession.getComponent().add(this);
        }
    }

    @Override
    protected ApiRequest<OAuthData> newInstance() {
        return null;
    }

    @Override
    protected int getMessageResId() {
        return 0;
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    @Override
    protected String getParamsEncoding() {
        return "utf-8";
    }
}
