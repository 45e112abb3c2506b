/*
 * An access token with its lifetime in seconds and a creation time in milliseconds. createdAt
 * defaults to the moment the object is constructed, and Gson keeps that default when the JSON has
 * no created_at.
 */
package com.global.foodpanda.android.data.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * An OAuth token of the API: client-credentials (anonymous) or password grant (loginFlag set).
 */
public class OAuthData {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("expires_in")
    private long expiresIn;
    @SerializedName("created_at")
    private long createdAt = System.currentTimeMillis();
    @SerializedName("login_flag")
    private boolean loginFlag;

    public String getAccessToken() {
        return accessToken;
    }

    /** A token is valid while present and not expired (no expiry given: never expires). */
    public boolean isValid() {
        // Expiry is compared in milliseconds, so expiresIn is multiplied by 1000. E.g. created at
        // 1,000,000 ms with expires_in 3600, the token stays valid until 4,600,000 ms.
        return !TextUtils.isEmpty(accessToken)
                && (expiresIn <= 0 || System.currentTimeMillis() < createdAt + expiresIn * 1000);
    }

    public void setLoginFlag(boolean loginFlag) {
        this.loginFlag = loginFlag;
    }

    /** Takes over another token, e.g. the one issued with a guest customer. */
    public void update(OAuthData other) {
        // A null argument leaves this token unchanged. Otherwise all four fields are copied,
        // including createdAt, so the expiry follows the other token.
        if (other != null) {
            accessToken = other.accessToken;
            expiresIn = other.expiresIn;
            createdAt = other.createdAt;
            loginFlag = other.loginFlag;
        }
    }
}
