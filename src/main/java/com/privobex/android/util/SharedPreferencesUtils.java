/*
 * Stores and reads small app values in Android SharedPreferences, split across separate private
 * preference files. One file caches two JSON strings, a second holds a flag plus the promo and
 * sales codes from a scan, and two more each hold one push enable flag. Each accessor opens its
 * file by name on every call and reads or writes one key, and setters use apply(). Getters return
 * a fixed default when the key is absent. The remaining constants name files and keys that no
 * accessor here uses.
 */
package com.privobex.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences运用工具类
 *
 */

public class SharedPreferencesUtils {


    /**
     * Name of a preference file that no method in this class opens. It is not final, so a
     * reassignment would change the name for every later caller.
     */
    public static String SETTING_SHAREDPREFERENCES = "setting_sharedpreferences";

    /**mainMenuList_cache、HeadGalleryList_cache的json緩存*/
    public static String CACHE_SHAREDPREFERENCES = "cache_sharedpreferences";


    /**
     * File holding the results of a scanned code. The three constants below are its keys, written
     * by the setSaoYiSao_ setters and read back by the matching getters.
     */
    public static final String SaoYiSao_SHAREDPREFERENCES = "SaoYiSao_sharedpreferences";
    public static final String SaoYiSao_isSaoYiSao = "SaoYiSao_isSaoYiSao";
    public static final  String SaoYiSao_promo = "SaoYiSao_promo";
    public static final  String SaoYiSao_sales = "SaoYiSao_sales";








    /**
     * File and key names for a first-launch counter and, below, a registration ID and its state;
     * nothing in this class reads or writes them.
     */
    public static String ISFIRST_OPEN_SOFTWARE_SHAREDPREFERENCES = "isFirst_Open_SoftWare_SharedPreferences";
    public static String ISFIRST_OPEN_SOFTWARE_COUNT = "isFirst_Open_SoftWare_Count";

    public static String GOOGLE_COULD_REGISTER_ID = "google_could_register_id";
    public static String SAVE_GOOGLE_COULD_STATE = "save_google_could_state";



    /**
     * Keys inside the cache file; the getters fall back to an empty string when a key was never
     * written, so callers must treat "" as no cache.
     */
    public static String mainMenuList_cache = "mainMenuList_cache";
    public static String HeadGalleryList_cache = "HeadGalleryList_cache";


    /**
     * 保存菜单列表的json字段
     *
     * @param mainMenu_cache  mainMenu的json缓存
     */
    public static void setMainMenuList_cache(Context mContext, String mainMenu_cache) {

        // The file is looked up on each call rather than held in a field, so only a Context is
        // needed and the class keeps no state. apply() updates the in-memory copy at once and
        // writes to disk in the background, so a getter called right after sees the new JSON.
        SharedPreferences sp = mContext.getSharedPreferences(CACHE_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        sp.edit().putString(mainMenuList_cache, mainMenu_cache).apply();
    }


    /**
     * 保存首页轮播的json字段
     *
     * @param headGalleryList_cache  HeadGalleryList的json缓存
     */
    public static void setHeadGalleryList_cache(Context mContext, String headGalleryList_cache) {

        SharedPreferences sp = mContext.getSharedPreferences(CACHE_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        sp.edit().putString(HeadGalleryList_cache, headGalleryList_cache).apply();
    }


    /**
     * 得到保存的mainMenu的缓存json
     */
    public static String getMainMenuList_cache(Context context) {

        // Returns "" when nothing has been cached yet, for example before any setter has run.
        SharedPreferences sp = context.getSharedPreferences(CACHE_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        return sp.getString(mainMenuList_cache, "");
    }

    /**
     * 得到保存的HeadGalleryList的缓存json
     */
    public static String getHeadGalleryList_cache(Context context) {

        SharedPreferences sp = context.getSharedPreferences(CACHE_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        return sp.getString(HeadGalleryList_cache, "");
    }


    /**isSaoYiSao的缓存
     *
     * @param isSaoYiSao  isSaoYiSao的缓存
     */
    public static void setSaoYiSao_isSaoYiSao(Context mContext, boolean isSaoYiSao) {

        // Flag, promo and sales share one file, so each setter replaces only its own key and
        // leaves the other two as they were.
        SharedPreferences sp = mContext.getSharedPreferences(SaoYiSao_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        sp.edit().putBoolean(SaoYiSao_isSaoYiSao, isSaoYiSao).apply();
    }

    /**promo的缓存
     *
     * @param promo  promo的缓存
     */
    public static void setSaoYiSao_promo(Context mContext, String promo) {

        SharedPreferences sp = mContext.getSharedPreferences(SaoYiSao_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        sp.edit().putString(SaoYiSao_promo, promo).apply();
    }

    /**sales的缓存
     *
     * @param sales  sales的缓存
     */
    public static void setSaoYiSao_sales(Context mContext, String sales) {

        SharedPreferences sp = mContext.getSharedPreferences(SaoYiSao_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        sp.edit().putString(SaoYiSao_sales, sales).apply();
    }

    /**
     * 得到保存的isSaoYiSao的缓存
     */
    public static Boolean getSaoYiSao_isSaoYiSao(Context context) {

        // getBoolean returns a primitive that is boxed into the Boolean return type, so the result
        // is false until true is stored, never null.
        SharedPreferences sp = context.getSharedPreferences(SaoYiSao_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        return sp.getBoolean(SaoYiSao_isSaoYiSao, false);
    }

    /**
     * 得到保存的promo的缓存
     */
    public static String getSaoYiSao_promo(Context context) {

        SharedPreferences sp = context.getSharedPreferences(SaoYiSao_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        return sp.getString(SaoYiSao_promo, "");
    }

    /**
     * 得到保存的sales的缓存
     */
    public static String getSaoYiSao_sales(Context context) {

        SharedPreferences sp = context.getSharedPreferences(SaoYiSao_SHAREDPREFERENCES, Context.MODE_PRIVATE);
        return sp.getString(SaoYiSao_sales, "");
    }











    /**
     * 推送信息保存
     */
    private static final String PUSH_MSG_FILE = "push_msg_file";
    private static final String PUSH_MSG = "push_msg";

    /**
     * Writes the general push flag; its file and key are private, so this setter and the getter
     * below are the only access to it.
     */
    public static void setPushMsgCanable(Context mContext, boolean jPushCanable) {
        SharedPreferences sp = mContext.getSharedPreferences(PUSH_MSG_FILE, Context.MODE_PRIVATE);
        sp.edit().putBoolean(PUSH_MSG, jPushCanable).apply();
    }
    public static boolean getPushMsgCanable(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PUSH_MSG_FILE, Context.MODE_PRIVATE);
        // Defaults to true, so push messages count as enabled until false is stored explicitly.
        return sp.getBoolean(PUSH_MSG, true);
    }

    /***************************极光推送**********************************************/

    private static final String JPUSH_CANABLE_FILE = "jpush_canable_file";
    private static final String JPUSH_MSG = "jpush_msg";
    /**
     * Kept in its own file, apart from the general push flag, so the two flags change
     * independently.
     */
    public static void setJPushCanable(Context mContext, boolean jPushCanable) {
        SharedPreferences sp = mContext.getSharedPreferences(JPUSH_CANABLE_FILE, Context.MODE_PRIVATE);
        sp.edit().putBoolean(JPUSH_MSG, jPushCanable).apply();
    }
    public static boolean getJPushCanable(Context context) {
        SharedPreferences sp = context.getSharedPreferences(JPUSH_CANABLE_FILE, Context.MODE_PRIVATE);
        // Unlike the general push flag, this one defaults to false and stays off until true is
        // stored.
        return sp.getBoolean(JPUSH_MSG, false);
    }


    /**
     * 推送设备消息的保存键
     */
    public static final String PUSH_MSG_DEVID_TAG_MSG_SHAREDPREFERENCES = "push_msg_devid_tag_msg_sharedpreferences";
    /**
     * Key names only: this class has no accessors for them, so callers open the file named above
     * themselves and pick the value types.
     */
    public static final String PUSH_MSG_DEVID_VALUE = "push_msg_devid_value";
    public static final String PUSH_MSG_METHOD = "push_msg_method";
    public static final String PUSH_MSG_STATE = "push_msg_state";
    public static final String PUSH_MSG_REGISTRATIONID_VALUE = "push_msg_registrationid_value";


}
