// Stand-in for the Appboy SDK's com.appboy.Appboy: keeps the current user, logs events and purchases
// locally and sends nothing.
package com.appboy;

import android.content.Context;
import android.util.Log;

import com.appboy.models.outgoing.AppboyProperties;

import java.math.BigDecimal;

public class Appboy {

    private static Appboy instance;

    private AppboyUser currentUser = new AppboyUser(null);

    /**
     * The context is ignored here, while the SDK's own getInstance uses it to set itself up.
     */
    public static synchronized Appboy getInstance(Context context) {
        if (instance == null) {
            instance = new Appboy();
        }
        return instance;
    }

    public void changeUser(String userId) {
        if (!userId.equals(currentUser.getUserId())) {
            currentUser = new AppboyUser(userId);
        }
    }

    public AppboyUser getCurrentUser() {
        return currentUser;
    }

    public void logCustomEvent(String eventName, AppboyProperties properties) {
        Log.i("Appboy", "event " + eventName + " " + properties);
    }

    public void logPurchase(String productId, String currencyCode, BigDecimal price) {
        Log.i("Appboy", "purchase " + productId + " " + price + " " + currencyCode);
    }
}
