/*
 * Chat list response: each data page keeps its paging counts as strings, lists message items and
 * records the last and last-read message ids.
 */
package com.privobex.android.bean;

import java.util.List;

public class TalkBean {

    public String reason;
    public String resultcode;
    public List<TalkListData> data;

    public class TalkListItems {
        public String msgId;
        public String date;
        public String sender;
        public String sendName;
        public String receiver;
        public String content;
        public int isRead;
        public int msgType;// 导游: 4  领到5,6
    }

    public class TalkListData {
        public String TotalItems;
        public String TotalPages;
        public String CurrentPage;
        public String ItemsPerPage;
        public List<TalkListItems> Items;
        /**
         * These two ids sit on the page, not on each message item.
         */
        public String lastMsgId;
        public String lastReadMsgId;

    }
}
