/*
 * A push notification factory that builds each notification with the library's default factory and
 * then sets an empty vibration pattern on the result. A null from the default factory is passed
 * through unchanged.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

import com.appboy.IAppboyNotificationFactory;
import com.appboy.configuration.XmlAppConfigurationProvider;
import com.appboy.push.AppboyNotificationFactory;

public class CustomNotificationFactory implements IAppboyNotificationFactory {

    @Override
    public Notification createNotification(XmlAppConfigurationProvider appConfigurationProvider, Context context, Bundle notificationExtras, Bundle appboyExtras) {
        Notification notification = AppboyNotificationFactory.getInstance().createNotification(appConfigurationProvider, context, notificationExtras, appboyExtras);
        if (notification != null) {
            // An empty pattern array sets no vibration steps on this notification.
            notification.vibrate = new long[] {};
        }

        return notification;
    }
}
