/*
 * Holds process-wide session state in static fields. One is a lazily created image request queue
 * built over a Volley HurlStack; the other is the OAuth data, loaded and saved per selected
 * country code through SessionStorage.
 */
package unnamed;

import android.content.Context;

import com.android.volley.toolbox.HurlStack;
import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.custom.images.FPImageView;
import com.global.foodpanda.android.data.models.OAuthData;

public class AppSession {
    private static ImageRequestQueue appComponent;
    private static OAuthData oauthData;

    public static void init(Context context) {
        if (appComponent == null) {
            appComponent = RequestQueueFactory.create(context, new HurlStack());
        }

        if (oauthData == null) {
            oauthData = new OAuthData();
        }
        // Reloads the OAuth data for the current country on every call, replacing whatever was
        // held, even when the queue already exists.
        oauthData = SessionStorage.loadOAuthData(PreferencesStore.getSelectedCountryCode());

        FPImageView.init(context);
    }

    public static ImageRequestQueue getComponent() {
        if (appComponent == null) {
            init(FoodpandaApplication.getInstance());
        }
        return appComponent;
    }

    public static OAuthData getOauthData() {
        return oauthData;
    }

    public static void setOauthData(OAuthData oauthData) {
        AppSession.oauthData = oauthData;
        SessionStorage.saveOAuthData(PreferencesStore.getSelectedCountryCode(), AppSession.oauthData);
    }

    public static void shutdown()  {
        if (appComponent != null) {
            ImageRequestQueue oldAppComponent = appComponent;
            // The field is cleared before cancelling and stopping, so a later getComponent call
            // builds a new queue rather than returning the stopped one.
            appComponent = null;
            oldAppComponent.cancelAll(new AcceptAllRetryPolicy());
            oldAppComponent.stop();
        }

        FPImageView.release();
    }
}
