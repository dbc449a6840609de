package com.privobex.android.net;

import com.privobex.android.util.RequestDataTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.UUID;

/**
 * 文件上传工具（multipart/form-data POST），通过 OnUploadProcessListener 报告进度和结果
 *
 * The upload runs on its own thread and the listener is called on that thread; callers relay the
 * calls to their own Handler.
 */
public class UploadUtil {

    private static final String CHARSET = "UTF-8";

    private static UploadUtil uploadUtil;

    private OnUploadProcessListener onUploadProcessListener;

    private UploadUtil() {
    }

    public static synchronized UploadUtil getInstance() {
        if (uploadUtil == null) {
            uploadUtil = new UploadUtil();
        }
        return uploadUtil;
    }

    /**
     * 上传状态监听
     */
    public interface OnUploadProcessListener {
        /**
         * Called once at the end. responseCode is the HTTP status, or -1 when no response came;
         * message is the response body, or the error text when no response came.
         */
        void onUploadDone(int responseCode, String message);

        /**
         * Bytes of the file sent so far.
         */
        void onUploadProcess(int uploadSize);

        /**
         * File length in bytes, called before any onUploadProcess.
         */
        void initUpload(int fileSize);
    }

    /**
     * The listener that the next uploadFile call reports to.
     */
    public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
        this.onUploadProcessListener = onUploadProcessListener;
    }

    /**
     * Sends the file at filePath under the form field fileKey, with params (may be null) as plain
     * fields, to requestURL. Returns at once; the work is done on a new thread.
     */
    public void uploadFile(final String filePath, final String fileKey, final String requestURL,
                           final Map<String, String> params) {
        final OnUploadProcessListener listener = onUploadProcessListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (filePath == null || !new File(filePath).isFile()) {
                    listener.onUploadDone(-1, "file not found: " + filePath);
                    return;
                }
                upload(new File(filePath), fileKey, new File(filePath).getName(), requestURL, params, listener);
            }
        }).start();
    }

    /**
     * Sends the file under the form field fileKey as fileName, with params (may be null) as plain
     * fields, and reports to the listener on the calling thread.
     */
    public static void upload(File file, String fileKey, String fileName, String requestURL, Map<String, String> params,
                              OnUploadProcessListener listener) {
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection conn = null;
        try {
            StringBuilder head = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    head.append("--").append(boundary).append("\r\n")
                            .append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n")
                            .append(entry.getValue() == null ? "" : entry.getValue()).append("\r\n");
                }
            }
            head.append("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(fileKey)
                    .append("\"; filename=\"").append(fileName).append("\"\r\n")
                    .append("Content-Type: application/octet-stream\r\n\r\n");
            byte[] headBytes = head.toString().getBytes(CHARSET);
            byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes(CHARSET);
            long fileLength = file.length();

            conn = RequestDataTool.open(RequestDataTool.serverUrl(requestURL));
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // A fixed length lets the bytes leave as they are written, so the progress is real.
            conn.setFixedLengthStreamingMode(headBytes.length + fileLength + tailBytes.length);

            listener.initUpload((int) fileLength);
            OutputStream out = conn.getOutputStream();
            out.write(headBytes);
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int sent = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    sent += len;
                    listener.onUploadProcess(sent);
                }
            } finally {
                in.close();
            }
            out.write(tailBytes);
            out.close();

            int code = conn.getResponseCode();
            InputStream body = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            listener.onUploadDone(code, body == null ? "" : RequestDataTool.readBody(body));
        } catch (IOException e) {
            listener.onUploadDone(-1, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
