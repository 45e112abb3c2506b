/*
 * A Volley DiskBasedCache rooted at the given directory, with no behavior of its own beyond the
 * superclass constructor.
 */
package unnamed;

import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

public class ExpiringDiskCache extends DiskBasedCache {
    private static long hourMillis = 3600000;
    private static long weekMillis = 7 * 24 * hourMillis;

    public ExpiringDiskCache(File dir) {
        super(dir);
    }

}
