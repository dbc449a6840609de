/*
 * Paged response: each data entry holds a long count, page numbers and list entries with image,
 * url, price as a string, title, type, tour id and tour number.
 */
package com.privobex.android.bean;

import java.util.List;

public class MainVpBean {

    public String reason;
    public String resultcode;
    public List<MainVpData> data;

    public class MainVpData {
        public long count;
        public int currentPage;
        public int totalPages;
        public List<MainVpList> list;
    }

    public class MainVpList {
        public String image;
        public String url;
        public String price;
        public String title;
        public int type;

        public int tourId;// 行程id
        public String tourNo;// 行程编号
    }
}
