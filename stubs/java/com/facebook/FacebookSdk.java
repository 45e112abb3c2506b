// Stand-in for the Facebook SDK's com.facebook.FacebookSdk: holds the application id.
package com.facebook;

public final class FacebookSdk {

    private static String applicationId;

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }
}
