/*
 * Declares this application's C2D_MESSAGE permission name as a string constant.
 */
package com.global.hellofood.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.global.hellofood.android.permission.C2D_MESSAGE";
    }
}
