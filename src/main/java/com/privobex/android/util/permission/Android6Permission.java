/*
 * Requests one runtime permission at a time, and only when it is not yet granted, using request
 * code 100 by default so the permission base activities recognise the answer.
 */
package com.privobex.android.util.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Android 6.0 运行时权限申请
 */
public class Android6Permission {

    /**
     * 不带请求码时用的请求码，BasePermissionActivity / BasePermissionFragmentActivity 按它处理结果
     */
    public static final int REQUEST_CODE = 100;

    /**
     * 申请一个权限，结果按 REQUEST_CODE 回到 onRequestPermissionsResult
     */
    public static void requestPermissions(Activity activity, String permission) {
        requestPermissions(activity, permission, REQUEST_CODE);
    }

    /**
     * 申请一个权限；已经有这个权限时不再申请（也就没有回调）
     */
    public static void requestPermissions(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // Each call wraps a single permission in its own array, so several permissions mean
            // several requests with the same code.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }
}
