package com.privobex.android.util;

import android.text.TextUtils;

import com.privobex.android.bean.MainMenuBean;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 功能 主目录
 */
public class MenuListUtil {


    /**
     * 解析主页菜单列表的Json，并生成左侧列表
     */
    public static synchronized void getMenuList(String result) {

        LogUtils.setTag("MenuListUtil", "主界面菜單：" + result);

        // A parse failure leaves it null and mainMenuIsEmpty then reports true. It is parsed aside
        // and set once, so readers on the main thread never see it emptied while another reply parses.
        MainMenuBean bean = null;
        Gson gson = new Gson();
        try {
            bean = gson.fromJson(result, MainMenuBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StaticUtils.mainMenuBean = bean;

        //将菜单项加入到左侧列表里面
        if (!mainMenuIsEmpty()) {
            // The left list is rebuilt only for a non-empty menu. Otherwise the previous
            // mainMenuBeanLeft stays as it was. It is built aside and set once, full.
            MainMenuBean left = new MainMenuBean();
            left.resultcode = StaticUtils.mainMenuBean.resultcode;
            left.reason = StaticUtils.mainMenuBean.reason;
            left.data = new ArrayList<>();
            //先加入typeID为8的项
            for (int i = 0; i < StaticUtils.mainMenuBean.data.size(); i++) {
                if (StaticUtils.mainMenuBean.data.get(i).typeID == 8) {
                    left.data.add(StaticUtils.mainMenuBean.data.get(i));
                }
            }
            //再加入其它的项
            for (int i = 0; i < StaticUtils.mainMenuBean.data.size(); i++) {
                if (StaticUtils.mainMenuBean.data.get(i).typeID != 8) {
                    left.data.add(StaticUtils.mainMenuBean.data.get(i));
                }
            }
            StaticUtils.mainMenuBeanLeft = left;
        }


    }


    /**
     * Parses the cached menu only while no menu is loaded, so that the cache, read on its own thread,
     * never replaces a menu that a network reply has already set.
     */
    public static synchronized void getMenuListFromCache(String cache) {
        if (mainMenuIsEmpty()) {
            getMenuList(cache);
        }
    }

    public static boolean mainMenuIsEmpty() {
        // typeID + "" is never empty, so this checks for a non-null bean, non-empty data and a
        // non-null first item.
        return !(StaticUtils.mainMenuBean != null && StaticUtils.mainMenuBean.data != null && StaticUtils.mainMenuBean.data.size() > 0 && StaticUtils.mainMenuBean.data.get(0) != null && !TextUtils.isEmpty(StaticUtils.mainMenuBean.data.get(0).typeID + ""));
    }
}
