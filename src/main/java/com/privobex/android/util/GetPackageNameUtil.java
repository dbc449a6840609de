/*
 * Returns the package name reported by the given context.
 */
package com.privobex.android.util;

import android.content.Context;

/**
 * 取得本应用的包名
 */
public class GetPackageNameUtil {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
