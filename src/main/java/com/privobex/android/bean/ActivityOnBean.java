/*
 * Response wrapper with reason, resultcode and a list of data entries, each carrying paging counts
 * and the activity items with state, album and start time.
 */
package com.privobex.android.bean;

import java.util.List;

/**
 *  “正在参与的活动”数据接口解析bean类
 */
public class ActivityOnBean {


    public String reason;
    public String resultcode;
    public List<ActivityOnData> data;


    public class ActivityOnData {
        public int TotalItems;
        public int TotalPages;
        public int CurrentPage;
        public int ItemsPerPage;
        public List<ActivityOnItems> Items;

    }

    public class ActivityOnItems {
        public int activityState;// 活动状态  1:还未开始  2:真的在参与   3:归档
        public String activityStateStr;
        public String albumId;
        public String albumName;
        public String coverImage;
        public String startTime;
    }
}
