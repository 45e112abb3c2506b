// Stand-in for the Facebook SDK's com.facebook.CallbackManager. The stand-in login starts no Facebook
// activity, so no activity result is ever its own.
package com.facebook;

import android.content.Intent;

public final class CallbackManager {

    private CallbackManager() {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
