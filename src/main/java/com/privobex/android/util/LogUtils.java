/*
 * Thin wrappers over android.util.Log at debug and info level.
 */
package com.privobex.android.util;

import android.util.Log;

/**
 * 日志工具类，message 可以为 null
 */
public class LogUtils {

    /**
     * 调试日志
     */
    public static void setLog(String tag, String msg) {
        // String.valueOf turns a null tag or message into the text "null".
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    /**
     * 信息日志
     */
    public static void setTag(String tag, String msg) {
        Log.i(String.valueOf(tag), String.valueOf(msg));
    }
}
