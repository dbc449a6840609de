/*
 * Checks and requests runtime permissions and shows a dialog leading to the app's system settings
 * page. Its requests default to code 200, not Android6Permission's 100, so the permission base
 * activities ignore their answers and the calling activity handles them.
 */
package com.privobex.android.util.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 权限检查、申请，以及引导用户去系统设置打开权限
 */
public class PermissionUtils {

    /**
     * 存储权限的请求码，也是 requestPermissionByString 两个参数时的请求码
     */
    public static final int REQUEST_CODE_STORAGE = 200;

    /**
     * Stripped by requestPermissionByString, which accepts a tagged or a bare permission name.
     */
    private static final String PERMISSION_PREFIX = "permission:";

    /**
     * 进入时申请存储权限（请求码 200），已有时不申请
     */
    public static void getPersimmions(Activity activity) {
        if (!checkWriteExternalStorage(activity)) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
        }
    }

    /**
     * 是否有读取电话状态权限
     */
    public static boolean checkReadPhoneState(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 是否有写存储权限
     */
    public static boolean checkWriteExternalStorage(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 申请权限，请求码 200
     *
     * @param permission 形如 "permission:android.permission.READ_PHONE_STATE"
     */
    public static void requestPermissionByString(Activity activity, String permission) {
        // The default code is 200 even for non-storage permissions, so a result handler can't tell
        // them from a storage request by code alone.
        requestPermissionByString(activity, permission, REQUEST_CODE_STORAGE);
    }

    /**
     * 申请权限
     *
     * @param permission 形如 "permission:android.permission.READ_PHONE_STATE"，前缀会去掉
     */
    public static void requestPermissionByString(Activity activity, String permission, int requestCode) {
        // Example: "permission:android.permission.CAMERA" loses its 11-character prefix and
        // becomes "android.permission.CAMERA"; a name without the prefix passes unchanged.
        String name = permission.startsWith(PERMISSION_PREFIX)
                ? permission.substring(PERMISSION_PREFIX.length()) : permission;
        // No granted check is made here; for a permission already held the system answers granted
        // without showing its dialog.
        ActivityCompat.requestPermissions(activity, new String[]{name}, requestCode);
    }

    /**
     * 提示对话框：确定按钮打开本应用的系统设置详情页，取消按钮只关闭对话框
     */
    public static void showOpenPermissionsDialog(final Activity activity, String title, String message,
                                                 String positive, String negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The "package:" URI opens this app's own details page, where its permissions can
                // be switched on.
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
            }
        });
        // Empty listener: the dialog still closes itself after any button click.
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        // Only taps outside are blocked; setCancelable is left at its default, so Back still
        // closes the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
