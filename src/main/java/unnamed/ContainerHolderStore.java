/*
 * Process-wide holder of one Tag Manager container: whoever loads it calls setInstance, and
 * readers get null before that.
 */
package unnamed;

import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * Keeps the loaded Tag Manager container for the tracker; null until one has loaded.
 */
public class ContainerHolderStore {
    private static ContainerHolder containerHolder;

    public static ContainerHolder getInstance() {
        return containerHolder;
    }

    public static void setInstance(ContainerHolder holder) {
        containerHolder = holder;
    }
}
