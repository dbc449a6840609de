/*
 * One home menu entry: id, name, left and main images, left type name, type id and tour id.
 */
package com.privobex.android.bean;

public class MainMenu {
    public int mainMenuId;
    public String mainMenuName;
    public String mainMenuLeftImage; // 左图
    public String mainMenuLeftTypeName;// 左图类型
    public String mainMenuImage;
    public int mainMenuTypeId ;
    public int mainMenutourID;
}
