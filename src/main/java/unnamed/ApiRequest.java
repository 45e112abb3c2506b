/*
 * Base class for JSON API calls: it builds the URL, headers and retry policy, parses responses,
 * shows loading progress and decides how errors reach the listener. A subclass supplies the URL,
 * body and response type, a message id for the loading display, the auth flags, and newInstance so
 * the request can be rebuilt. send either queues the request or, when login is required and no
 * access token exists, hands it to OAuthTokenRequest. showProgress and hideProgress keep
 * progressCount paired with the loading host. On a 401 or an auth exception type, refreshAndRetry
 * logs out and may resend a copy built by duplicate.
 */
package unnamed;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.OAuthData;
import com.global.foodpanda.android.data.models.account.UserData;
import com.global.hellofood.android.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import de.greenrobot.event.EventBus;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;

public abstract class ApiRequest<T> extends JsonBodyRequest<T> {

    /**
     * Receives loading start and finish callbacks; when null, showProgress and hideProgress do
     * nothing.
     */
    protected final LoadingEvents.LoadingListener localeHost;
    /**
     * Set to null by removeListener, after which deliverResponse skips delivery.
     */
    protected ResponseListener<T> listener;
    /**
     * Date pattern for Gson in fromJson; null means the HH:mm default.
     */
    protected String dateFormat;
    /**
     * Cleared on the copy that refreshAndRetry resends, and copyTo carries the cleared value on,
     * so each original yields at most one resent copy.
     */
    private boolean refreshEnabled = true;
    private Request.Priority priority = Request.Priority.NORMAL;
    private int retryCount = 0;
    /**
     * Registered for typeAdapterClass in fromJson only when non-null; setTypeAdapter sets both
     * fields together.
     */
    protected TypeAdapter<?> typeAdapter;
    protected Class<?> typeAdapterClass;
    protected Type responseType;
    /**
     * Number of showProgress calls not yet matched by hideProgress; it never drops below zero.
     */
    private int progressCount = 0;
    /**
     * Passed to every loading callback; flushCache sets it once and copyTo carries it to copies.
     */
    protected boolean flushed = false;
    private boolean progressEnabled = true;

    public ApiRequest(int method, String url, String body, ResponseListener<T> listener, LoadingEvents.LoadingListener host, Type responseType) {
        // The language id is appended before serialize_null=false, so /vendors first becomes
        // /vendors?language_id=7 and ApiUrls.appendQuery then adds the second parameter.
        super(method, withNullsExcluded(appendLanguageId(url)), body, listener, listener);
        localeHost = host;
        this.listener = listener;

        // Method code 0 gets a 12 s timeout with 3 retries. Volley's DefaultRetryPolicy adds 1.5
        // times the current timeout on each retry, which gives 12 s, 30 s, 75 s and 187.5 s. Codes
        // 1, 2 and 3 get 60 s with no retry, and any other code keeps the superclass policy.
        // Subclasses that call setRetryPolicy afterwards replace this choice.
        if (method == 0) {
            setRetryPolicy(new DefaultRetryPolicy(12 * 1000, 3, 1.5F));
        } else if (method == 2) {
            setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1.5F));
        } else if (method == 1) {
            setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1.5F));
        } else if (method == 3) {
            setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1.5F));
        }

        this.responseType = responseType;
    }


    private static String withNullsExcluded(String url) {
        return ApiUrls.appendQuery(url, "serialize_null=false");
    }

    private static String appendLanguageId(String url) {
        final CountryLocalData countryLocalData = AppConfig.getCountryData();
        // Skipped when country data or its language is missing, or when language_id already
        // appears anywhere in the URL. The separator is & if a query exists and ? otherwise, so
        // /a?x=1 becomes /a?x=1&language_id=7.
        if (countryLocalData != null && countryLocalData.getLanguage() != null && !url.contains("language_id")) {
            String languageQueryParam = String.format("language_id=%s", countryLocalData.getLanguage().getId());
            if (url.contains("?")) {
                url = url + "&" + languageQueryParam;
            } else {
                url = url + "?" + languageQueryParam;
            }
        }
        return url;
    }

    protected abstract int getMessageResId();

    /**
     * Has effect only once per request. For each outstanding progress it emits a started call with
     * true and a finished call with false, so two outstanding progresses give four callbacks.
     * progressCount stays unchanged, and later showProgress and hideProgress calls pass true as
     * the flushed flag.
     */
    public ApiRequest<T> flushCache() {
        if (!flushed) {
            if (progressCount > 0) {
                for (int i = 0; i < progressCount; i++) {
                    localeHost.onLoadingStarted(true, getMessageResId());
                    localeHost.onLoadingFinished(false, getMessageResId());
                }
            }
            flushed = true;
        }
        return this;
    }

    public ApiRequest<T> setDateFormat(String format) {
        dateFormat = format;
        return this;
    }

    /**
     * Stores the object as the request tag, not as the HTTP body; copyTo carries the tag to
     * copies.
     */
    public ApiRequest<T> setBody(Object body) {
        setTag(body);
        return this;
    }

    @Override
    protected void deliverResponse(T result) {
        // With no listener left the result is dropped, but hideProgress still runs so the loading
        // host stays balanced.
        if (listener != null) {
            super.deliverResponse(result);
        }
        hideProgress();
    }

    @Override
    protected NetworkResponse<T> parseNetworkResponse(RawResponse response) {
        return parseBody(response);
    }

    protected NetworkResponse<T> parseBody(RawResponse response) {
        // Error statuses become an ApiErrorResponse. Otherwise the bytes are decoded with the
        // charset named in the headers and mapped by fromJson. A data section that cannot be
        // mapped gives a success carrying null rather than an error.
        NetworkResponse<T> networkResponse;
        if (ResponseStatusChecker.isErrorResponse(response)) {
            networkResponse = NetworkResponse.error(new ApiErrorResponse(response));
        } else {
            String jsonString;
            try {
                jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                T data = (T) fromJson(jsonString);
                networkResponse = NetworkResponse.success(data, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                networkResponse = NetworkResponse.error(new ParseError(e));
            }
        }
        return networkResponse;
    }

    /**
     * Parses the body as a JSON object and maps only its data member to responseType. A data
     * object with items maps items first and falls back to the whole data object on a
     * JsonSyntaxException, for example when items is a list but responseType describes an object.
     * A data object without items, or a data array, maps directly. A missing, primitive or null
     * data member, or any exception or OutOfMemoryError while mapping, yields null. Parsing the
     * root sits outside the try, so a body that is not a JSON object throws to the caller.
     */
    protected <X> X fromJson(String data) {
        // Create custom gson parser
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());

        // Register type adapter
        if (typeAdapter != null) {
            gsonBuilder.registerTypeAdapter(typeAdapterClass, typeAdapter);
        }
        gsonBuilder.registerTypeAdapter(UserData.class, UserData.JSON_ADAPTER);

        Gson gson;

        // Without setDateFormat the pattern is HH:mm; ShoppingCartRequest switches it to
        // yyyy-MM-dd.
        if (dateFormat == null) {
            gson = gsonBuilder.setDateFormat("HH:mm").create();
        } else {
            gson = gsonBuilder.setDateFormat(dateFormat).create();
        }

        JsonParser parser = new JsonParser();

        JsonObject rootObj = parser.parse(data).getAsJsonObject();
        X rootData = null;

        try {
            if (rootObj.has("data")) {
                JsonElement dataElement = rootObj.get("data");
                if (dataElement instanceof JsonObject) {
                    JsonObject dataObj = dataElement.getAsJsonObject();
                    if (dataObj.has("items")) {
                        try {
                            rootData = gson.fromJson(dataObj.get("items").toString(),
                                    responseType);
                        } catch (JsonSyntaxException e) {
                            rootData = gson.fromJson(dataElement.toString(),
                                    responseType);
                        }
                    } else {
                        rootData = gson.fromJson(dataElement.toString(),
                                responseType);
                    }
                } else if (dataElement instanceof JsonArray) {
                    rootData = gson.fromJson(dataElement.toString(),
                            responseType);
                }
            }
        } catch (OutOfMemoryError ex) {
            rootData = null;
        } catch (Exception ex) {
            rootData = null;
        }

        return rootData;
    }


    /**
     * Maps the data member with a plain Gson that has none of the date handling or adapters
     * fromJson registers; a root without data gives null.
     */
    protected T fromJsonData(String data) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();

        JsonParser parser = new JsonParser();
        JsonObject rootObj = parser.parse(data).getAsJsonObject();
        T rootData = null;
        if (rootObj.has("data")) {
            JsonElement dataElement = rootObj.get("data");
            rootData = gson.fromJson(dataElement.toString(), responseType);
        }
        return rootData;
    }

    public void setTypeAdapter(TypeAdapter<?> adapter, Class<?> typeAdapterClass) {
        typeAdapter = adapter;
        this.typeAdapterClass = typeAdapterClass;
    }

    @Override
    public void onRequestFinished() {
        super.onRequestFinished();
        hideProgress();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // An empty map may be immutable, as Collections.emptyMap is, so any empty map is replaced
        // before the puts below.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }

        // && binds tighter than ||, so the bearer header is added for every login-required
        // request, and for an auth-required one only when OAuth data exists. For login-required
        // requests, send checks the token before queueing.
        if (isLoginRequired() || isAuthRequired() && AppSession.getOauthData() != null) {
            headers.put("Authorization", "Bearer " + AppSession.getOauthData().getAccessToken());
        }

        // Sent on every request, along with the app version name behind a fixed prefix.
        headers.put("X-FP-API-KEY", "android");
        headers.put("APP-VERSION", "exampleapp" + "_" + AppUtils.getAppVersionName());

        return headers;
    }

    @Override
    public Request.Priority getPriority() {
        return priority;
    }

    public void setPriority(Request.Priority priority) {
        this.priority = priority;
    }

    protected boolean isAuthRequired() {
        return false;
    }

    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected ApiError wrapError(ApiError error) {
        // Rewraps an error whose response has an error status as ApiErrorResponse, so handleError
        // can read its exception type and messages; other errors pass through unchanged.
        if (error != null && error.networkResponse != null && ResponseStatusChecker.isErrorResponse(error.networkResponse)) {
            return new ApiErrorResponse(error.networkResponse);
        }
        return error;
    }

    @Override
    public void deliverError(ApiError error) {
        // The listener's error callback runs only when handleError returns true; progress is
        // hidden either way.
        if (handleError(error)) {
            super.deliverError(error);
        }
        hideProgress();
    }

    /**
     * Shows the user-facing message and returns whether the listener should also get the error. A
     * null context or null error skips all handling and returns true. With no response it reports
     * no connection; 408 and 504 report a timeout; 500 and 502 are tracked and reported as
     * unknown; 401 goes to refreshAndRetry. Any other error with a response is reported as unknown
     * and logged with its status.
     */
    protected boolean handleError(ApiError error) {
        Context context = FoodpandaApplication.getAppContext();
        if (context != null && error != null) {
            if (error.networkResponse == null) {
                AppUtils.showMessageById(context, R.string.NEXTGEN_NO_INTERNET_CONNECTION);
                return true;
            } else {
                int code = error.networkResponse.statusCode;
                if (code == 408 || code == 504) {
                    AppUtils.showMessageById(context, R.string.NEXTGEN_STRING_TIMEOUT);
                    return true;
                } else if (code == 500 || code == 502) {
                    AnalyticsTracker.trackUnknownError(error, getUrl());
                    AppUtils.showMessageById(context, R.string.NEXTGEN_UNKNOWN_ERROR_APPEARED);
                    return true;
                } else if (code == 401) {
                    // Returns false when a copy was resent, so only the copy's result reaches the
                    // listener.
                    return refreshAndRetry(error);
                }

                if (error instanceof ApiErrorResponse) {
                    boolean handleError = true;
                    ApiErrorResponse errorResponse = (ApiErrorResponse) error;
                    // These three exception types, compared without case, are treated like a 401:
                    // the session is logged out and the request may be resent.
                    if (errorResponse.getExceptionType() != null
                            && ("InsufficientAuthenticationException".equalsIgnoreCase(errorResponse.getExceptionType())
                            || "ApiOAuthFailedException".equalsIgnoreCase(errorResponse.getExceptionType())
                            || "AccessDeniedHttpException".equalsIgnoreCase(errorResponse.getExceptionType()))) {
                        CrashReporter.log(errorResponse.getExceptionType());
                        handleError = refreshAndRetry(error);
                    }

                    // A list of customer errors takes precedence over the single message; an empty
                    // message is only tracked and logged, not shown.
                    if (handleError) {
                        if (errorResponse.getCustomerErrors() == null) {
                            if (errorResponse.getMessage() == null || errorResponse.getMessage().length() == 0) {
                                AnalyticsTracker.trackUnknownError(error, getUrl());
                                CrashReporter.log("Unknown error");
                            } else {
                                AppUtils.showToast(context, errorResponse.getMessage());
                                // An invalid location also posts a ValueHolder(2) on the default
                                // EventBus.
                                if ("ApiLocationInvalidException".equalsIgnoreCase(errorResponse.getExceptionType())) {
                                    EventBus.getDefault().post(new ValueHolder(2));
                                }
                            }
                        } else {
                            AppUtils.showToast(context, errorResponse.getErrorMessages());
                            CrashReporter.log(errorResponse.getErrorMessages());
                        }
                    }

                    return handleError;
                }
            }

            AppUtils.showMessageById(context, R.string.NEXTGEN_UNKNOWN_ERROR_APPEARED);
            AnalyticsTracker.trackUnknownError(error, getUrl());
            CrashReporter.log("Unknown error");

            // When a body is present it is decoded and attached to the logged event, as in Code :
            // 404 : followed by the body text; without a body only the code is logged.
            if (error.networkResponse.data != null) {
                try {
                    String errorMsg = new String(error.networkResponse.data,
                            HttpHeaderParser.parseCharset(error.networkResponse.headers));
                    TrackedEvent builder = new TrackedEvent("Unknown error appeared").putAttribute("Errors", "Code : " + error.networkResponse.statusCode + " : " + errorMsg);
                    EventLogger.getInstance().logEvent(builder);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                return true;
            }

            TrackedEvent builder = new TrackedEvent("Unknown error appeared").putAttribute("Errors", "Code : " + error.networkResponse.statusCode);
            EventLogger.getInstance().logEvent(builder);
        }

        return true;
    }

    public void hideProgress() {
        // Delivery of a result or error and onRequestFinished both call this. One showProgress
        // from send is therefore closed by the first call, and the second finds the count at zero
        // and does nothing.
        if (localeHost != null && progressCount > 0) {
            progressCount--;
            localeHost.onLoadingFinished(flushed, getMessageResId());
        }
    }

    protected boolean refreshAndRetry(ApiError error) {
        boolean handleError = true;
        // Logout happens on every call, whether or not a copy is resent.
        AppConfig.logout();

        // Auth-required requests are never resent. Otherwise a copy with refreshEnabled false is
        // sent, so a second failure on the copy reaches its listener instead of resending again.
        // Returning false keeps this request's own error from being delivered.
        if (!isAuthRequired() && refreshEnabled) {
            ApiRequest<T> request = duplicate();
            request.refreshEnabled = false;
            request.send();
            handleError = false;
        }

        Context context = FoodpandaApplication.getAppContext();

        // The error is shown only when nothing was resent: its message, or a generic unknown-error
        // text when the message is empty.
        if (handleError && context != null && error instanceof ApiErrorResponse) {
            ApiErrorResponse errorResponse = (ApiErrorResponse) error;

            if (errorResponse.getMessage() == null || errorResponse.getMessage().length() == 0) {
                AnalyticsTracker.trackUnknownError(error, getUrl());
                AppUtils.showMessageById(context, R.string.NEXTGEN_UNKNOWN_ERROR_APPEARED);
            } else {
                AppUtils.showToast(context, errorResponse.getMessage());
            }

        }

        return handleError;
    }

    public ApiRequest<T> duplicate() {
        // newInstance rebuilds the request from the subclass's constructor arguments, so the URL,
        // body and retry policy are computed afresh. copyTo then carries over the tag, retry
        // count, date format, flags and priority. Subclasses pass their current listener, so a
        // removed listener stays removed on the copy; progressCount starts at zero and
        // progressEnabled at true.
        ApiRequest<T> request = newInstance();
        return copyTo(request);
    }

    public void send() {
        // Reads as (OAuth data with an access token) or (login not required). A login-required
        // request without a token clears the stored OAuth data and is handed to
        // OAuthTokenRequest.enqueue instead of the queue.
        if (AppSession.getOauthData() != null && AppSession.getOauthData().getAccessToken() != null || !isLoginRequired()) {
            // Progress is shown before queueing so that hideProgress on delivery has a count to
            // close.
            showProgress();
            Logger.logMessage("ApiRequest", getUrl());
            try {
                // the bearer token is kept out of the log
                Map<String, String> loggedHeaders = new HashMap<String, String>(getHeaders());
                loggedHeaders.remove("Authorization");
                Logger.logMessage("ApiRequest", loggedHeaders.toString());
            } catch (AuthFailureError ignored) {
            }
            AppSession.getComponent().add(this);
        } else {
            AppSession.setOauthData((OAuthData) null);
            OAuthTokenRequest.enqueue(this);
        }
    }

    /**
     * A response that arrives later no longer reaches the listener.
     */
    public void removeListener() {
        listener = null;
    }

    public void setShowProgress(boolean show) {
        progressEnabled = show;
    }

    protected ApiRequest<T> copyTo(ApiRequest<T> request) {
        // typeAdapter, progressEnabled and progressCount are not copied; a subclass that needs an
        // adapter sets it again in its constructor.
        request.setTag(getTag());
        request.retryCount = retryCount;
        request.dateFormat = dateFormat;
        request.flushed = flushed;
        request.refreshEnabled = refreshEnabled;
        request.priority = priority;
        return request;
    }

    protected abstract ApiRequest<T> newInstance();

    public void showProgress() {
        // Each call while enabled adds one to progressCount; setShowProgress(false) stops both the
        // counting and the callbacks for later calls.
        if (localeHost != null && progressEnabled) {
            localeHost.onLoadingStarted(flushed, getMessageResId());
            progressCount++;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns duplicate instead of a field-for-field copy, so the clone is rebuilt through
        // newInstance and this override never throws CloneNotSupportedException.
        return duplicate();
    }
}
