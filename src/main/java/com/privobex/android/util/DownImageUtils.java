package com.privobex.android.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载图片到本地目录，供分享时附带
 *
 * Each URL is stored as &lt;md5 of the URL&gt; plus the URL's image extension (".jpg" when it has
 * none), so the same URL always maps to the same file.
 */
public class DownImageUtils {

    private static final String TAG = "DownImageUtils";

    /** One download at a time, so the same image is not fetched twice in parallel. */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Downloads, in the background, every image of urls that is not yet in dir. Failures (no
     * network, no storage permission) are only logged.
     */
    public static void downImages(Context context, ArrayList<String> urls, final File dir) {
        if (urls == null) {
            return;
        }
        final ArrayList<String> list = new ArrayList<>(urls);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (String url : list) {
                    File file = imageFile(dir, url);
                    if (file.exists()) {
                        continue;
                    }
                    try {
                        download(url, file);
                    } catch (IOException | SecurityException e) {
                        LogUtils.setTag(TAG, "下載圖片失敗 " + url + ": " + e);
                    }
                }
            }
        });
    }

    /**
     * Uris of the images of urls that are already in dir, in list order.
     */
    public static ArrayList<Uri> getImages(Context context, ArrayList<String> urls, File dir) {
        ArrayList<Uri> uris = new ArrayList<>();
        if (urls == null) {
            return uris;
        }
        for (String url : urls) {
            File file = imageFile(dir, url);
            if (file.exists()) {
                uris.add(Uri.fromFile(file));
            }
        }
        return uris;
    }

    /**
     * Writes to a temporary file first, so a broken download never looks like a saved image.
     */
    private static void download(String url, File file) throws IOException {
        HttpURLConnection conn = RequestDataTool.open(url);
        File temp = new File(file.getPath() + ".part");
        try {
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            if (!temp.renameTo(file)) {
                throw new IOException("cannot rename " + temp);
            }
        } finally {
            temp.delete();
            conn.disconnect();
        }
    }

    private static File imageFile(File dir, String url) {
        String path = url;
        int end = path.indexOf('?');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        String extension = ".jpg";
        int dot = path.lastIndexOf('.');
        if (dot > path.lastIndexOf('/')) {
            String ext = path.substring(dot).toLowerCase();
            if (ext.equals(".png") || ext.equals(".jpg") || ext.equals(".jpeg") || ext.equals(".gif")
                    || ext.equals(".webp")) {
                extension = ext;
            }
        }
        return new File(dir, md5(url) + extension);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0x0f, 16));
                sb.append(Character.forDigit(b & 0x0f, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are always present on Android.
            throw new IllegalStateException(e);
        }
    }
}
