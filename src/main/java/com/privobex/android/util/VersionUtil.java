/*
 * Reads the installed package's version code and name, with fallbacks when the lookup fails, and
 * locates folders under the shared public storage root for upgrade packages, images and a device
 * id. The upgrade file from getApkFile lives in the folder that cleanApkFiles empties.
 */
package com.privobex.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

/**
 * 版本信息，以及应用在外部存储上的缓存目录（安装包、图片、设备 id）
 */
public class VersionUtil {

    /**
     * 缓存根目录，位于外部存储公共目录下
     */
    private static final String CACHE_DIR = "privobex_cache";
    /**
     * 升级安装包目录，下载时用 setDestinationInExternalPublicDir(APK_DIR, getApkName(ctx))
     */
    private static final String APK_DIR = CACHE_DIR + "/apk";
    private static final String IMG_DIR = CACHE_DIR + "/img";
    private static final String DEVICE_ID_DIR = CACHE_DIR + "/deviceId";

    private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /**
     * 当前安装的 versionCode，取不到时为 -1
     */
    public static int getVersionCode(Context context) {
        try {
            return getPackageInfo(context).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // -1 lies below every valid versionCode, which Android requires to be positive, so a
            // failed lookup stands apart from a real one.
            return -1;
        }
    }

    /**
     * 当前安装的 versionName，取不到时为 ""
     */
    public static String getVersionName(Context context) {
        try {
            String name = getPackageInfo(context).versionName;
            // versionName may be absent from the manifest and is then null; it becomes "" so
            // callers get no null.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 下载的升级安装包文件名：包名.apk
     */
    public static String getApkName(Context context) {
        return context.getPackageName() + ".apk";
    }

    /**
     * 下载的升级安装包文件
     */
    public static File getApkFile(Context context) {
        return new File(Environment.getExternalStoragePublicDirectory(APK_DIR), getApkName(context));
    }

    /**
     * 删除安装包目录里的旧安装包
     */
    public static void cleanApkFiles() {
        // listFiles gives null when the folder is missing or unreadable, hence the early return.
        File[] files = Environment.getExternalStoragePublicDirectory(APK_DIR).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subfolders are left alone, and the result of delete is not checked.
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * 保存设备 id 的目录（不存在时创建）
     */
    public static File getDeviceIdFiles() {
        File dir = Environment.getExternalStoragePublicDirectory(DEVICE_ID_DIR);
        // Creating the folder on each call means callers always get back a directory that exists;
        // mkdirs leaves an existing one as it is.
        dir.mkdirs();
        return dir;
    }

    /**
     * 保存图片的目录（不存在时创建）
     */
    public static File getImgFiles() {
        File dir = Environment.getExternalStoragePublicDirectory(IMG_DIR);
        dir.mkdirs();
        return dir;
    }
}
