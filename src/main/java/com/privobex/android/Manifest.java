/*
 * Declares two permission name string constants grouped in a nested class, each built from the
 * application package name.
 */
package com.privobex.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.privobex.android.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE = "com.privobex.android.permission.JPUSH_MESSAGE";
    }
}
