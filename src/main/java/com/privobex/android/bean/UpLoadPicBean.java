/*
 * Upload response whose data list gives a url and a root string per entry.
 */
package com.privobex.android.bean;

import java.util.List;

public class UpLoadPicBean {
    public String reason;
    public String resultcode;
    public List<UpLoadPicData> data;

    public class UpLoadPicData {
        public String url;
        public String root;
    }
}
