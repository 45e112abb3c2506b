// Stand-in for the Appboy SDK's com.appboy.IAppboyNotificationFactory: builds push notifications.
package com.appboy;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

import com.appboy.configuration.XmlAppConfigurationProvider;

public interface IAppboyNotificationFactory {
    Notification createNotification(XmlAppConfigurationProvider appConfigurationProvider, Context context,
                                    Bundle notificationExtras, Bundle appboyExtras);
}
