/*
 * Static helpers layered on AppInfo, whose methods are inherited under this name.
 */
package unnamed;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * The general helpers that world-B screens call under this name are AppInfo's; this adds the
 * few forms only these callers use.
 */
public abstract class AppUtils extends AppInfo {

    public static String formatPrice(double price) {
        return formatPrice(Double.valueOf(price));
    }

    /**
     * Label texts in key order, or null when there are none.
     */
    public static ArrayList<String> toLabels(Map<String, String> labels) {
        // A TreeMap orders the texts by key compared as plain strings, so keys "10" and "2" put
        // the "10" text first.
        return labels == null ? null : new ArrayList<String>(new TreeMap<String, String>(labels).values());
    }

    /**
     * Refreshes the host's options menu once the fragment's view exists, so its items show.
     */
    public static void setupFragment(Fragment fragment) {
        // Does nothing while the fragment is detached and getActivity() is null.
        if (fragment.getActivity() != null) {
            fragment.getActivity().supportInvalidateOptionsMenu();
        }
    }
}
