/*
 * Response with reason, resultcode and menu entries carrying type and category ids and names, a
 * left image and a main image.
 */
package com.privobex.android.bean;

import java.util.List;

/**
 * 首页下方图文选择数据接口解析bean类
 */
public class MainMenuBean {
    public String reason;
    public String resultcode;
    public List<MainMenuData> data;

    public class MainMenuData {
        public int typeID;
        public String type;
        public int categoryID;
        public String categoryName;
        public String left_image;
        public String image;
    }
}
