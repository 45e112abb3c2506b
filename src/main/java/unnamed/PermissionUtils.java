/*
 * Finds which of the given Android runtime permissions are not yet granted, and can ask for just
 * those through a Fragment or an AppCompatActivity. Both overloads return true when every
 * permission is granted, including when the array is null or empty. They return false when any
 * permission is missing, whether or not a request was made. The result of a request arrives later
 * in the fragment's or activity's permission callback, under the request code passed in.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.util.ArrayList;

public class PermissionUtils {

    private static final String TAG = PermissionUtils.class.getSimpleName();

    /**
     * Uses 0xff, which is 255, as the request code.
     */
    public static boolean requestMissingPermissions(Fragment fragment, String[] permissions, boolean requestPermission) {
        return requestMissingPermissions(fragment, permissions, requestPermission, 0xff);
    }

    /**
     * Checks use fragment.getContext(), and fragment.requestPermissions sends the result to this
     * fragment's own callback.
     */
    public static boolean requestMissingPermissions(Fragment fragment, String[] permissions, boolean requestPermission, int requestCode) {
        ArrayList<String> missingPerms = null;
        if (permissions != null) {
            for (String perm : permissions) {
                if (!PermissionUtils.hasPermission(fragment.getContext(), perm)) {
                    if (missingPerms == null) {
                        missingPerms = new ArrayList<>();
                    }
                    missingPerms.add(perm);
                }
            }
        }
        if (missingPerms != null && missingPerms.size() > 0) {
            if (requestPermission) {
                String[] missingPermission = new String[missingPerms.size()];
                missingPermission = missingPerms.toArray(missingPermission);
                fragment.requestPermissions(missingPermission, requestCode);
            }
            return false;
        }
        return true;
    }

    /**
     * Requests go through ActivityCompat, so the result reaches the activity's permission
     * callback.
     */
    public static boolean requestMissingPermissions(AppCompatActivity activity, String[] permissions, boolean requestPermission, int requestCode) {
        ArrayList<String> missingPerms = null;
        if (permissions != null) {
            for (String perm : permissions) {
                if (!PermissionUtils.hasPermission(activity, perm)) {
                    if (missingPerms == null) {
                        missingPerms = new ArrayList<>();
                    }
                    missingPerms.add(perm);
                }
            }
        }
        if (missingPerms != null && missingPerms.size() > 0) {
            if (requestPermission) {
                String[] missingPermission = new String[missingPerms.size()];
                missingPermission = missingPerms.toArray(missingPermission);
                ActivityCompat.requestPermissions(activity, missingPermission, requestCode);
            }
            return false;
        }
        return true;
    }

    /**
     * Any RuntimeException from the check is logged and counted as not granted.
     */
    public static boolean hasPermission(Context context, String permission) {
        boolean granted = true;
        try {
            int ok = ActivityCompat.checkSelfPermission(context, permission);
            granted = ok == PackageManager.PERMISSION_GRANTED;
        } catch (RuntimeException e) {
            Log.e(TAG, String.format("Failure checking permission %s", permission), e);
            granted = false;
        }
        return granted;
    }
}
