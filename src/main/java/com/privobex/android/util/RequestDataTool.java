package com.privobex.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.privobex.android.net.UploadUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求工具：GET、表单 POST、文件上传
 *
 * Each request runs on a worker thread. Both callbacks are posted to the main looper, so callers
 * may touch views in them, and a request started from a BroadcastReceiver or a timer thread still
 * reports after the caller has returned.
 */
public class RequestDataTool {

    /**
     * When this system property is set (for example http://127.0.0.1:8090), every request goes to
     * that scheme, host and port instead of the one written in the code.
     */
    public static final String SERVER_PROPERTY = "privobex.server";

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    private static final String CHARSET = "UTF-8";

    private static RequestDataTool requestDataTool;

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RequestDataTool() {
    }

    /**
     * The context is not kept: the tool holds no per-screen state.
     */
    public static synchronized RequestDataTool getInstance(Context context) {
        if (requestDataTool == null) {
            requestDataTool = new RequestDataTool();
        }
        return requestDataTool;
    }

    /**
     * 请求成功时返回响应体
     */
    public interface SuccessfulRequestData {
        void onSuccess(String json);
    }

    /**
     * 请求失败（网络异常或非 2xx 响应）时返回错误信息
     */
    public interface FailRequestData {
        void onFail(String error);
    }

    /**
     * Replaces scheme, host and port of url with the value of the privobex.server system property,
     * keeping path and query. Without the property the url is returned unchanged.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.length() == 0 || url == null) {
            return url;
        }
        int hostStart = url.indexOf("://");
        if (hostStart < 0) {
            return url;
        }
        hostStart += 3;
        int restStart = url.length();
        for (int i = hostStart; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                restStart = i;
                break;
            }
        }
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(restStart);
    }

    /**
     * GET 请求
     */
    public void requestDataUseGet(String url, SuccessfulRequestData successfulRequestData, FailRequestData failRequestData) {
        requestDataUseGet(url, null, successfulRequestData, failRequestData);
    }

    /**
     * GET 请求，params 拼接为查询串
     */
    public void requestDataUseGet(String url, Map<String, String> params, final SuccessfulRequestData successfulRequestData,
                                  final FailRequestData failRequestData) {
        final String requestUrl;
        try {
            String query = encodeForm(params);
            if (query.length() == 0) {
                requestUrl = serverUrl(url);
            } else {
                requestUrl = serverUrl(url + (url.indexOf('?') < 0 ? "?" : "&") + query);
            }
        } catch (UnsupportedEncodingException e) {
            postFail(failRequestData, e.toString());
            return;
        }
        send(requestUrl, null, successfulRequestData, failRequestData);
    }

    /**
     * POST 表单请求（application/x-www-form-urlencoded, UTF-8）
     */
    public void requestDataUsePOST(final String url, final Map<String, String> params,
                                   final SuccessfulRequestData successfulRequestData, final FailRequestData failRequestData) {
        try {
            send(serverUrl(url), encodeForm(params).getBytes(CHARSET), successfulRequestData, failRequestData);
        } catch (UnsupportedEncodingException e) {
            postFail(failRequestData, e.toString());
        }
    }

    /**
     * On a worker thread: a GET of requestUrl when form is null, else a POST of the encoded form.
     */
    private void send(final String requestUrl, final byte[] form, final SuccessfulRequestData successfulRequestData,
                      final FailRequestData failRequestData) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(requestUrl);
                    if (form == null) {
                        conn.setRequestMethod("GET");
                    } else {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        conn.setFixedLengthStreamingMode(form.length);
                        OutputStream out = conn.getOutputStream();
                        out.write(form);
                        out.close();
                    }
                    finish(conn, successfulRequestData, failRequestData);
                } catch (IOException e) {
                    postFail(failRequestData, e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * multipart/form-data 上传：params 为普通字段，file 以 fileName 为字段名和文件名发送
     */
    public void upLoadFile(final String url, final Map<String, String> params, final String fileName, final File file,
                           final SuccessfulRequestData successfulRequestData, final FailRequestData failRequestData) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                UploadUtil.upload(file, fileName, fileName, url, params, new UploadUtil.OnUploadProcessListener() {
                    @Override
                    public void onUploadDone(int responseCode, String message) {
                        if (responseCode >= 200 && responseCode < 300) {
                            postSuccess(successfulRequestData, message);
                        } else {
                            postFail(failRequestData, responseCode < 0 ? message : "HTTP " + responseCode);
                        }
                    }

                    @Override
                    public void onUploadProcess(int uploadSize) {
                    }

                    @Override
                    public void initUpload(int fileSize) {
                    }
                });
            }
        });
    }

    /** A connection with the app's timeouts and no caching. */
    public static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setUseCaches(false);
        return conn;
    }

    /**
     * Reads the status and body, then reports on the main looper: the body for 2xx, otherwise
     * "HTTP code message".
     */
    private void finish(HttpURLConnection conn, SuccessfulRequestData successfulRequestData,
                        FailRequestData failRequestData) throws IOException {
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            postFail(failRequestData, "HTTP " + code + " " + conn.getResponseMessage());
            return;
        }
        postSuccess(successfulRequestData, readBody(conn.getInputStream()));
    }

    /** The whole stream as UTF-8 text; the stream is closed. */
    public static String readBody(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            return bytes.toString(CHARSET);
        } finally {
            in.close();
        }
    }

    /**
     * key=value pairs joined by '&', both URL-encoded in UTF-8. A null value is sent as "".
     */
    private static String encodeForm(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=');
            if (entry.getValue() != null) {
                sb.append(URLEncoder.encode(entry.getValue(), CHARSET));
            }
        }
        return sb.toString();
    }

    private void postSuccess(final SuccessfulRequestData successfulRequestData, final String body) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                successfulRequestData.onSuccess(body);
            }
        });
    }

    private void postFail(final FailRequestData failRequestData, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                failRequestData.onFail(message);
            }
        });
    }
}
