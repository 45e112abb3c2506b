// Stand-in for the Facebook SDK's com.facebook.login.LoginManager: no Facebook account is reached.
// A login answers as a user who accepts, with a fresh stand-in token naming the device's Facebook
// user (the setting hellofood.facebook.user, a user id of the server stand-in); with no application id set
// (FacebookSdk.setApplicationId) there is nothing to log in to and the login is cancelled.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * This stub ignores callbackManager and keeps only the latest callback; the Facebook SDK
     * registers the callback with that manager, which then delivers the login result.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (FacebookSdk.getApplicationId() != null) {
                    callback.onSuccess(new LoginResult(new AccessToken("standin-" + System.getProperty("hellofood.facebook.user", "10001") + "-" + UUID.randomUUID())));
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void logOut() {
        // the stand-in keeps no session: each login hands out a new token
    }
}
