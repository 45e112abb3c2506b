// Stands in for Volley's com.android.volley.toolbox.DiskBasedCache (responses cached in a folder).
package unnamed;

import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

public class DiskCache extends DiskBasedCache {

    public DiskCache(File rootDirectory) {
        super(rootDirectory);
    }
}
