// Stand-in for the Appboy SDK's default com.appboy.push.AppboyNotificationFactory: a plain
// notification with the push's "title" and "message" extras.
package com.appboy.push;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

import com.appboy.IAppboyNotificationFactory;
import com.appboy.configuration.XmlAppConfigurationProvider;

public class AppboyNotificationFactory implements IAppboyNotificationFactory {

    private static final AppboyNotificationFactory INSTANCE = new AppboyNotificationFactory();

    public static AppboyNotificationFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Notification createNotification(XmlAppConfigurationProvider appConfigurationProvider, Context context,
                                           Bundle notificationExtras, Bundle appboyExtras) {
        if (notificationExtras == null) {
            return null;
        }
        // appboyExtras is ignored and no content intent is set, so tapping the notification does
        // nothing, unlike the SDK's factory.
        return new Notification.Builder(context)
                .setSmallIcon(appConfigurationProvider.getSmallNotificationIconResourceId())
                .setContentTitle(notificationExtras.getString("title"))
                .setContentText(notificationExtras.getString("message"))
                .build();
    }
}
