/*
 * Supplies a stable login device ID and stores the push token. getLoginDeviceId keeps a random
 * UUID in an internal file and, when external-storage write permission is granted, mirrors it to a
 * deviceId file under VersionUtil.getDeviceIdFiles(), so either copy can restore the other. The ID
 * is cached in the static sID for the life of the process. The push token lives apart, in shared
 * preferences.
 */
package com.privobex.android.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class DeviceIdUtil {

    /**
     * 这个sID不用刻意修改了
     */
    private static String sID = null;
    /**
     * Preferences file and key for the push token; DEVICEID_FILE is the internal file holding the
     * login UUID.
     */
    private static final String DEVICE_ID_FILE = "device_id_file";
    private static final String DEVICE_ID = "device_id";
    private static final String DEVICEID_FILE = "DeviceIdFile";

    /**
     * 获取硬件信息, 手机板子主板等相关信息
     */
    private static String getHardwareMessage() {
        String m_szDevIDShort = Build.BOARD +
                Build.BRAND +
                Build.DEVICE +
                Build.ID +
                Build.MODEL +
                Build.USER;
        return m_szDevIDShort;
    }

    /**
     * 获取mac地址, 没觉得现在申请mac地址特别方便
     *
     * @param context 上下文
     */
    private static String getMacAddress(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
        return m_szWLANMAC;
    }


    /**
     * 登陆用的deviceId
     */
    public synchronized static String getLoginDeviceId(Context context) {
        // The method is synchronized and fills sID once; after that every call returns from memory
        // without touching files.
        if (sID == null) {

            /* 检查是否有写SD卡的权限 */
            boolean isWritePermission = false;
            // 0 is PackageManager.PERMISSION_GRANTED, so this tests whether the app may write to
            // external storage.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0) {
                isWritePermission = true;
            }

            File installation = new File(context.getFilesDir(), DEVICEID_FILE);
            File externalStorageFile = null;

            /** 如果有写SD卡权限，就初始化 */
            if (isWritePermission) {
                externalStorageFile = new File(VersionUtil.getDeviceIdFiles(), "deviceId");
            }

            try {
                // The internal copy wins: its ID is written outward and overwrites any different
                // external ID.
                if (installation.exists()) {
                    Log.v("INSTALLATION", "FilesDir存在");

                    sID = readInstallationFile(installation);
                    if (isWritePermission) {
                        writeToExternalStorage(VersionUtil.getDeviceIdFiles(), sID);
                    }
                } else {
                    if (isWritePermission) {//有SD卡权限
                        // Neither file exists, so a new UUID is generated, read back and mirrored
                        // outside.
                        if (!externalStorageFile.exists()) {
                            Log.v("INSTALLATION", "兩個都不存在");
                            writeInstallationFile(installation);
                            sID = readInstallationFile(installation);
                            writeToExternalStorage(VersionUtil.getDeviceIdFiles(), sID);
                        } else {
                            Log.v("INSTALLATION", "FilesDir不存在，外面的存在");
                            sID = readInstallationFile(externalStorageFile);
                            // Only the external copy exists, so its ID is copied back into the
                            // internal file and kept.
                            writeInstallationFile(installation, sID);
                        }
                    } else {
                        Log.v("INSTALLATION", "不存在，没钱县");
                        writeInstallationFile(installation);
                        sID = readInstallationFile(installation);
                    }

                }
            } catch (Exception e) {
                Log.v("INSTALLATION", "FilesDir存在bu ？ catch（）");
                // Any I/O error is rethrown unchecked. If it happens before sID is set, the next
                // call tries again.
                throw new RuntimeException(e);
            }
        }
        // The prefix is added on each return and never stored. Example: a stored "abc" yields
        // "privobexabc".
        return "privobex" + sID;
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // Reads the whole file and decodes it with the default charset, the same one getBytes uses
        // in the writers.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        // A new random UUID in its 36-character text form.
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }

    private static void writeInstallationFile(File installation, String deviceId) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        out.write(deviceId.getBytes());
        out.close();
    }

    /**
     * Writes f/deviceId, the same path getLoginDeviceId checks, replacing any content. The
     * directory must already exist.
     */
    public static void writeToExternalStorage(File f, String id) throws IOException {
        File externalStorageFile = new File(f, "deviceId");
        FileOutputStream out = new FileOutputStream(externalStorageFile);
        out.write(id.getBytes());
        out.close();
    }

    public static void setJPushDeviceId(Context context, String deviceId) {
        SharedPreferences share = context.getSharedPreferences(DEVICE_ID_FILE, Context.MODE_PRIVATE);
        share.edit().putString(DEVICE_ID, deviceId).apply();
    }

    /**
     * Returns "" when no token has been stored yet.
     */
    public static String getJPushDeviceId(Context context) {
        SharedPreferences share = context.getSharedPreferences(DEVICE_ID_FILE, Context.MODE_PRIVATE);
        LogUtils.setTag("getJPushDeviceId", "極光推送ID getJPushDeviceId:" + share.getString(DEVICE_ID, ""));
        return share.getString(DEVICE_ID, "");
    }

}
