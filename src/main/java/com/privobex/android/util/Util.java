/*
 * Starts the camera app with a fresh output file kept in the static cameraFile, where the caller's
 * onActivityResult finds the photo, and shows short toasts.
 */
package com.privobex.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

/**
 * 拍照和提示等共用方法
 */
public class Util {

    /**
     * 不带请求码拍照时用的请求码，结果在 onActivityResult 里按 10002 处理
     */
    public static final int REQUEST_CODE_CAMERA = 10002;

    /**
     * 相机保存照片的文件，每次拍照前新建
     */
    public static File cameraFile;

    /**
     * 打开相机拍照，请求码 10002
     */
    public static void selectPicFromCamera(Activity activity) {
        selectPicFromCamera(activity, REQUEST_CODE_CAMERA);
    }

    /**
     * 打开相机拍照，照片写到 cameraFile
     */
    public static void selectPicFromCamera(Activity activity, int requestCode) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            // No external storage: the app's private files are used instead.
            dir = new File(activity.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        // mkdirs also returns false when the folder already exists, so its result is ignored.
        dir.mkdirs();
        // The millisecond timestamp gives each shot its own name such as camera_<millis>.jpg; a
        // new request replaces cameraFile, so only the latest file is remembered.
        cameraFile = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera saves the full-size image at this path instead of returning
        // a thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 显示短 Toast
     */
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
