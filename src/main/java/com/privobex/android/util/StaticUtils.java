package com.privobex.android.util;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.util.DisplayMetrics;

import com.privobex.android.bean.MainMenuBean;

import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 全局共用的常量、屏幕尺寸和小工具方法
 */
public class StaticUtils {

    /**
     * 屏幕寬高（像素），由 getScreen 填入
     */
    public static int sysWidth;
    public static int sysHeight;

    /**
     * 主頁菜單和左側菜單，由 MenuListUtil 在工作線程裡寫入
     */
    public static volatile MainMenuBean mainMenuBean;
    public static volatile MainMenuBean mainMenuBeanLeft;

    /**
     * 列表頁廣告是否已載入：0 未載入，1 已載入（歡迎頁重置為 0）
     */
    public static int adSum = 0;

    /**
     * 未付款訂單提醒的延時：兩小時（毫秒）
     */
    public static final long twoHours = 2L * 60 * 60 * 1000;

    /**
     * 拼接多個值再用 String.split 拆開時用的分隔符。
     * split 把它當正則表達式，所以選一個不是正則特殊字符、也不會出現在數據裡的控制字符 U+0001。
     */
    public static final String ydpDecollator = "\u0001";

    /**
     * 訂單提交成功頁的提示，後面接紅色的訂單編號（Html.fromHtml 顯示）
     */
    public static final String dialogSuccessMsg = "您的訂單已成功提交，我們會盡快與您聯絡。<br/>訂單編號：";

    /**
     * 訂單更新成功的對話框內容（Html.fromHtml 顯示）
     */
    public static final String dialogUpdateSuccessMsg = "訂單資料已更新成功。";

    /**
     * 電話號碼：香港/澳門 8 位（首位 2-9），或內地 11 位手機號（1 開頭，第二位 3-9）
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^([2-9]\\d{7}|1[3-9]\\d{9})$");

    /**
     * 取得屏幕寬高（像素）
     */
    public static void getScreen(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        sysWidth = dm.widthPixels;
        sysHeight = dm.heightPixels;
    }

    /**
     * dp 轉 px
     */
    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * 兩位數補零，例如 3 得到 "03"
     */
    public static String format(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    /**
     * 金額顯示：千位分隔，最多兩位小數，例如 1950.0 得到 "1,950"，12.5 得到 "12.5"
     */
    public static String getDoubleToFormatString(double value) {
        DecimalFormat df = new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US));
        return df.format(value);
    }

    /**
     * 檢查電話號碼格式
     */
    public static boolean checkPhone(String phone) {
        if (phone == null) {
            return false;
        }
        return PHONE_PATTERN.matcher(phone).matches();
    }

    /**
     * A value as it stands between the quotes of a JSON string, with quotes and backslashes
     * escaped. A null is written as "null", as string concatenation would.
     */
    public static String jsonText(Object value) {
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * 短震動一下
     */
    public static void virbate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(50);
        }
    }

    /**
     * 狀態欄高度（像素）
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
