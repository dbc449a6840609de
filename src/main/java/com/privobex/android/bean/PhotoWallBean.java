/*
 * Album list response: data pages carry paging counts and albums with id, cover image, name,
 * creation date and image count, the count held as a string.
 */
package com.privobex.android.bean;

import java.util.List;

public class PhotoWallBean {

    public String reason;
    public String resultcode;
    public List<PhotoWallData> data;

    public class PhotoWallData {
        public int TotalItems;
        public int TotalPages;
        public int CurrentPage;
        public int ItemsPerPage;
        public List<PhotoWallItems> Items;
    }

    public class PhotoWallItems {
        public String albumId;
        public String coverImage;
        public String albumName;
        public String createDate;
        public String childImgLength;// 该相册包含的图片数量
    }
}
