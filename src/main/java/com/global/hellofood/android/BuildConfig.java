package com.global.hellofood.android;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
