package com.privobex.android.util.permission;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 与 BasePermissionActivity 相同，但继承 support 库的 FragmentActivity，可以放 support Fragment。
 */
public abstract class BasePermissionFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // FragmentActivity passes results of its fragments' own requests on to them.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != Android6Permission.REQUEST_CODE) {
            return;
        }
        if (BasePermissionActivity.isAllGranted(grantResults)) {
            onRequestPermissionsResultSuccess();
            // The subclass starts a fresh copy of itself, so this one is closed.
            finish();
        } else {
            PermissionUtils.showOpenPermissionsDialog(this, "幫助", getPermissionsMessage(), "設置", "取消");
        }
    }
}
