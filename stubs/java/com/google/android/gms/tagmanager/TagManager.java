// Stand-in for Play services' com.google.android.gms.tagmanager.TagManager: loads no container from
// a server; the default container resource is taken as loaded, and data-layer pushes are only logged.
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;

public class TagManager {

    private static TagManager instance;

    private final DataLayer dataLayer = new DataLayer();
    private boolean verboseLogging;

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager();
        }
        return instance;
    }

    public void setVerboseLoggingEnabled(boolean enabled) {
        verboseLogging = enabled;
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        // Ignores defaultContainerResourceId and builds the holder right away; Play services tries
        // a network load first.
        return new PendingResult<ContainerHolder>(new ContainerHolder(containerId, verboseLogging));
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }
}
