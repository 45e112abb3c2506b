/*
 * Loads the app configuration for a language and applies it to the running session when that
 * language matches the selected country code. send() throttles requests through static fields
 * shared by every instance. A new download happens only when caching is off, the language changed,
 * or five minutes passed since the last send. parseBody stores the result in the country data,
 * sets the Facebook application id, and may show the closed dialog when forceRefresh is set.
 */
package unnamed;

import com.facebook.FacebookSdk;
import com.global.foodpanda.android.data.models.configuration.ApiConfiguration;
import com.global.hellofood.android.R;
import com.google.gson.reflect.TypeToken;

import unnamed.LoadingEvents.LoadingListener;

public class ConfigurationRequest extends ApiRequest<ApiConfiguration> {

    /**
     * Language of the last request that actually went out, shared across all instances and
     * compared in send().
     */
    private static String lastKey = "";
    /**
     * Time in milliseconds of that last real send; the five-minute window is measured from it.
     */
    private static long lastTime = 0;
    private static boolean pending = false;

    private boolean useCache = false;
    private boolean forceRefresh = false;

    private String language;

    public ConfigurationRequest(LoadingListener localeHost, ResponseListener<ApiConfiguration> responseListener, boolean useCache, String language ) {
        super(0, ApiUrls.configurationUrl(), null,
                responseListener, localeHost,
                new TypeToken<ApiConfiguration>() {}.getType());
        this.useCache = useCache;
        this.language = language;
    }

    public ConfigurationRequest(LoadingListener localeHost, boolean useCache, String language ) {
        this(localeHost, null, useCache, language);
    }

    @Override
    protected ApiRequest<ApiConfiguration> newInstance() {
        return new ConfigurationRequest(localeHost, listener, useCache, language);
    }

    @Override
    protected int getMessageResId() {
        return R.string.NEXTGEN_LOADING_CONFIGURATION;
    }

    public ApiRequest<ApiConfiguration> setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;

        return this;
    }

    public ApiRequest<ApiConfiguration> setPending(boolean pending) {
        this.pending = pending;

        return this;
    }

    @Override
    protected NetworkResponse<ApiConfiguration> parseBody(RawResponse response) {
        NetworkResponse<ApiConfiguration> res = super.parseBody(response);
        if (res != null && res.result != null && language.equalsIgnoreCase(PreferencesStore.getSelectedCountryCode())) {
            if (SessionStorage.getCountryData() != null) {
                SessionStorage.getCountryData().setConfiguration(res.result);
            }
            if (res.result.getFacebookAppId() != null) {
                FacebookSdk.setApplicationId(res.result.getFacebookAppId());
            }
            // updateReloadConfiguration runs on every matching parse. The dialog appears only when
            // it returns 0 and this request was forced.
            if (ActivityIntents.updateReloadConfiguration() == 0 && forceRefresh) {
                ActivityIntents.showClosedDialog();
            }
        }
        return res;
    }

    @Override
    public void send() {
        long currentTime = System.currentTimeMillis();
        // Example: with useCache true, the same language and a last send 4 minutes ago, restart is
        // false. At 5 minutes (300000 ms) or later, or with another language, the request goes out
        // again and lastTime is reset.
        boolean restart = !useCache || !lastKey.equals(language) || currentTime >= lastTime + 5 * 60 * 1000;
        if(restart) {
            lastKey = language;
            lastTime = currentTime;
            super.send();
        }else if (pending) {
            pending = false;
            if (forceRefresh) {
                ActivityIntents.showClosedDialog();
            }
        }
    }
}
