/*
 * Holds one pending fragment transaction step: the fragment, its tag, the target container, an
 * operation code, whether the child manager runs it, and four animation resources. The short
 * constructor passes false and zero animations to the full one. The full constructor also records
 * the fragment's class name and arguments, so a later step can build the fragment again from them.
 */
package com.global.foodpanda.android.data.models;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * One queued fragment operation (add, replace, attach, pop...) with its container, tag and
 * animations. className/arguments let the fragment be instantiated again when the instance is gone.
 */
public class FragmentData {
    public Fragment fragment;
    public String tag;
    public int containerId;
    public int operation;
    public boolean useChildManager;
    public int enterAnim;
    public int exitAnim;
    public int popEnterAnim;
    public int popExitAnim;
    public String className;
    public Bundle arguments;

    public FragmentData(Fragment fragment, String tag, int containerId, int operation) {
        this(fragment, tag, containerId, operation, false, 0, 0, 0, 0);
    }

    public FragmentData(Fragment fragment, String tag, int containerId, int operation, boolean useChildManager,
                        int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim) {
        this.fragment = fragment;
        this.tag = tag;
        this.containerId = containerId;
        this.operation = operation;
        this.useChildManager = useChildManager;
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        this.popEnterAnim = popEnterAnim;
        this.popExitAnim = popExitAnim;
        // With a null fragment, className and arguments stay null, and nothing can be rebuilt from
        // this entry.
        if (fragment != null) {
            className = fragment.getClass().getName();
            arguments = fragment.getArguments();
        }
    }
}
