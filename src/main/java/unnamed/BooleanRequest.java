/*
 * Sends a forgot-password call for the given query value and reports only whether it succeeded,
 * without parsing a body. The value is URL-encoded before it goes into the URL. The unencoded
 * value is stored for newInstance, which encodes it again. isLoginRequired returns true and
 * getMessageResId returns 0.
 */
package unnamed;

import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.reflect.TypeToken;

import unnamed.LoadingEvents.LoadingListener;

public class BooleanRequest extends ApiRequest<Boolean> {
    private String queryValue;

    public BooleanRequest(String queryValue, LoadingListener localeHost, ResponseListener<Boolean> responseListener) {
        super(
                0,
                ApiUrls.forgotPasswordUrl(UrlUtils.urlEncode(queryValue)),
                null,
                responseListener,
                localeHost,
                new TypeToken<Boolean>() {}.getType()
        );
        this.queryValue = queryValue;
    }

    @Override
    protected NetworkResponse<Boolean> parseBody(RawResponse response) {
        if (ResponseStatusChecker.isErrorResponse(response)) {
            return NetworkResponse.error(new ApiErrorResponse(response));
        }

        // Any response that is not an error counts as true; the body is ignored.
        return NetworkResponse.success(true, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected ApiRequest<Boolean> newInstance() {
        return new BooleanRequest(queryValue, localeHost, listener);
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    @Override
    protected int getMessageResId() {
        return 0;
    }
}
