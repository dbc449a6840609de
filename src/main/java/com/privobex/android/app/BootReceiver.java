/*
 * Reacts to package install and removal broadcasts by logging the package URI taken from the
 * intent, both to stdout and through LogUtils. When the removed URI contains this app's package
 * name, it posts a deleteDevice request through RequestDataTool.getInstance, whose success and
 * failure callbacks only write to the log.
 */
package com.privobex.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privobex.android.util.GetPackageNameUtil;
import com.privobex.android.util.LogUtils;
import com.privobex.android.util.RequestDataTool;

import java.util.HashMap;
import java.util.Map;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		// Both actions are checked separately. The data string is a package URI like
		// "package:com.privobex.android", not a bare package name.
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			String packageStr = intent.getDataString(); // 取得包名
			System.out.println("安装了:" + packageStr + "包名的程序");
			LogUtils.setLog("安装了:", packageStr + "包名的程序");
		}
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			String packageStr = intent.getDataString();// 取得包名
			System.out.println("卸载了:" + packageStr + "包名的程序");
			LogUtils.setLog("卸载了:", packageStr + "包名的程序");
			// contains is a substring test on the whole URI, so if this app's name is
			// com.privobex.android, removing package:com.privobex.android.extra also matches and
			// sends the request.
			if (packageStr.contains(GetPackageNameUtil.getPackageName(context))) {
				// 本应用自身被卸载时，删除设备id
				Map<String, String> params = new HashMap<>();
				// These two entries are the only form fields this method puts in the request.
				params.put("action", "deleteDevice");
				params.put("platform", "app");

				RequestDataTool.getInstance(context).requestDataUsePOST(
						"https://api.example/Device_Lv/DeleteDevice", params,
						new RequestDataTool.SuccessfulRequestData() {
							@Override
							public void onSuccess(String respStr) {
								LogUtils.setLog("刪除設備id成功", "");
								LogUtils.setLog("刪除設備id成功", "" + respStr);
							}
						},
						new RequestDataTool.FailRequestData() {
							@Override
							public void onFail(String urlStr) {
								LogUtils.setLog("刪除設備id失敗", "");
							}
						});

			}
		}
	}
}
