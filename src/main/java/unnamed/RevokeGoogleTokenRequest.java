/*
 * Revokes a token by appending it as a query parameter to a revoke endpoint, which a system
 * property can override. The request supplies its own listener, which only logs the outcome. On
 * success, that listener also resets a stored update time. No loading listener is passed.
 */
package unnamed;

import android.util.Log;

import com.android.volley.toolbox.HttpHeaderParser;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

import org.apache.http.HttpStatus;

public class RevokeGoogleTokenRequest extends ApiRequest<Void> {

    private String token;

    public RevokeGoogleTokenRequest(String token) {
        super(0, System.getProperty("hellofood.google.revoke.url", "https://accounts.google.com/o/oauth2/revoke") + "?token=" + token, null, new ResponseListener<Void>() {
            @Override
            public void onError(ApiError error) {
                Log.v("GOOGLE_NOW", "TOKEN was not correctly revoked");
            }

            @Override
            public void onSuccess(Void response) {
                Log.v("GOOGLE_NOW", "TOKEN successfully revoked");
                // The update time is set to 0L before SessionStorage.getGoogleToken() runs, so
                // that call already sees the cleared value.
                PreferencesStore.setLong("google_token_update_time", 0L);
                SessionStorage.getGoogleToken();
            }
        }, null, new TypeToken<Void>() {
        }.getType());
        this.token = token;
    }

    @Override
    protected ApiRequest<Void> newInstance() {
        return new RevokeGoogleTokenRequest(token);
    }

    @Override
    protected int getMessageResId() {
        return R.string.NEXTGEN_DOWNLOADING_COUNTRIES_LOADING;
    }

    @Override
    protected NetworkResponse<Void> parseBody(RawResponse response) {
        // Only HTTP 200 counts as success and delivers a null body; a null response or any other
        // status yields a bare ApiError.
        return response == null || response.statusCode != HttpStatus.SC_OK ?
                NetworkResponse.error(new ApiError()) : NetworkResponse.success(null, HttpHeaderParser.parseCacheHeaders(response));
    }

}
