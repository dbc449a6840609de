package com.privobex.android.util;

import android.app.Activity;
import android.widget.Toast;

/**
 * Toast显示工具类
 *
 */

public class ToastUtils {

    public static Toast mToast;

    /**
     * 让Toast的显示在主线程执行
     *
     * @param msg
     */
    public static void showToast(final Activity activity, final String msg) {
        // The UI thread is recognised by its name. Any other thread posts the toast through the
        // activity's UI thread.
        if ("main".equals(Thread.currentThread().getName())) {
            doToast(activity, msg);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doToast(activity, msg);
                }
            });
        }
    }

    // 持有一个Toast对象，防止多次Toast的时候多次弹出
    private static void doToast(Activity activity, String msg) {
        // One Toast is created with the application context on the first call and then reused. Later calls only
        // replace its text, so quick repeated messages update one toast instead of queuing
        // several.
        if (mToast == null) {
            mToast = Toast.makeText(activity.getApplicationContext(), "", Toast.LENGTH_SHORT);
        }
        mToast.setText(msg);
        mToast.show();
    }
}
