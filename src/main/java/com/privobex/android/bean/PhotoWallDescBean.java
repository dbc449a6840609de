/*
 * Album detail response: data pages carry a root string, paging counts and items that each hold
 * one image string.
 */
package com.privobex.android.bean;

import java.util.List;

public class PhotoWallDescBean {

    public String reason;
    public String resultcode;
    public List<PhotoWallDescData> data;

    public class PhotoWallDescData {
        public String root;

        public int TotalItems;
        public int TotalPages;
        public int CurrentPage;
        public int ItemsPerPage;
        public List<PhotoWallDescItems> Items;

    }

    public class PhotoWallDescItems {
        public String image;
    }
}
