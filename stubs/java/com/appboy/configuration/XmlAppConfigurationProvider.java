// Stand-in for the Appboy SDK's com.appboy.configuration.XmlAppConfigurationProvider: the app's
// settings for the push stand-ins.
package com.appboy.configuration;

import android.content.Context;

public class XmlAppConfigurationProvider {

    private final Context context;

    public XmlAppConfigurationProvider(Context context) {
        this.context = context;
    }

    public int getSmallNotificationIconResourceId() {
        return context.getApplicationInfo().icon;
    }
}
