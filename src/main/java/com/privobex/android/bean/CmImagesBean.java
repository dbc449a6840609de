/*
 * Response wrapper whose data list holds image pages, each with a last id and number, an animation
 * time, a root, paging counts, and image items with id, date and path.
 */
package com.privobex.android.bean;

import java.util.List;

public class CmImagesBean {

    public String reason;
    public String resultcode;
    public List<CmImagesData> data;

    public class CmImagesData {
        public String lastId;
        public int lastNum;
        public int animTime;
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
    }
}
