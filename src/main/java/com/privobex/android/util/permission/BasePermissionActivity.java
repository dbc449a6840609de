/*
 * Requests permissions from onCreate and handles only answers with
 * Android6Permission.REQUEST_CODE: all granted calls the success hook and closes the page,
 * anything else opens a dialog linking to the app's settings. isAllGranted is shared with the
 * fragment variant.
 */
package com.privobex.android.util.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * 需要运行时权限的 Activity 的基类。
 * onCreate 时调用子类的 requestPermissions()（子类用 Android6Permission.requestPermissions(this, 权限) 申请，
 * 已有权限时不会申请）。授权后调用 onRequestPermissionsResultSuccess() 并关闭当前页面（子类在那里重新打开自己）；
 * 拒绝时显示 getPermissionsMessage() 并引导去系统设置。
 */
public abstract class BasePermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs inside super.onCreate from a subclass's point of view, so before any code the
        // subclass places after that call.
        requestPermissions();
    }

    /**
     * 申请本页面需要的权限
     */
    public abstract void requestPermissions();

    /**
     * 权限被拒绝时的提示文字
     */
    public abstract String getPermissionsMessage();

    /**
     * 权限申请成功
     */
    public abstract void onRequestPermissionsResultSuccess();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Answers with other codes, such as PermissionUtils' 200, are ignored here.
        if (requestCode != Android6Permission.REQUEST_CODE) {
            return;
        }
        if (isAllGranted(grantResults)) {
            onRequestPermissionsResultSuccess();
            // The subclass starts a fresh copy of itself, so this one is closed.
            finish();
        } else {
            PermissionUtils.showOpenPermissionsDialog(this, "幫助", getPermissionsMessage(), "設置", "取消");
        }
    }

    static boolean isAllGranted(int[] grantResults) {
        // An empty array, which the system delivers when the request is interrupted, counts as
        // denied.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
