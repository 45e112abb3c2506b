// Stand-in for Play services' com.google.android.gms.tagmanager.ContainerHolder: the loaded
// (default) container; refreshing fetches nothing.
package com.google.android.gms.tagmanager;

import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class ContainerHolder implements Result {

    private final String containerId;
    private final boolean verboseLogging;

    ContainerHolder(String containerId, boolean verboseLogging) {
        this.containerId = containerId;
        this.verboseLogging = verboseLogging;
    }

    @Override
    public Status getStatus() {
        // Always success, since no load is ever attempted.
        return Status.SUCCESS;
    }

    public void refresh() {
        if (verboseLogging) {
            Log.v("TagManager", "refresh " + containerId);
        }
    }
}
