/*
 * Same shape as CmImagesBean, with lastTime and activityState in place of lastNum and animTime and
 * an isShow string on each item. The inner classes share names with CmImagesBean's but are
 * separate types.
 */
package com.privobex.android.bean;

import java.util.List;

public class HistoryPicBean {

    public String reason;
    public String resultcode;
    public List<CmImagesData> data;

    public class CmImagesData {
        public String lastId;
        public String lastTime;
        public int activityState;
        public String root;
        public int TotalItems;
        public int TotalPages;
        public int CurrentPage;
        public int ItemsPerPage;
        public List<CmImagesItems> Items;

    }

    public class CmImagesItems {
        public String id;
        public String createDate;
        public String imgPath;
        public String isShow;
    }
}
