/*
 * Reduces the active network to one of three labels: WIFI, 3G for any mobile connection, or
 * NotReachable.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionType {

    private static NetworkInfo getActiveNetwork(final Context context) {
        NetworkInfo activeNetwork;
        // getActiveNetworkInfo returns null when no network is active.
        activeNetwork = ((ConnectivityManager)context.getSystemService(
                Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetwork;
    }

    public static String getConnectionType(final Context context) {
        NetworkInfo info = getActiveNetwork(context);

        // No active network, a network neither connected nor connecting, and any other network
        // type all give NotReachable.
        if (info == null){
            return "NotReachable";
        }

        if (!info.isConnectedOrConnecting()) {
            return "NotReachable";
        }

        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "3G";
            default:
                return "NotReachable";
        }
    }
}
