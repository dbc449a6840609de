/*
 * Push message response with an int resultcode, unlike the string codes in the other beans, and a
 * single data object instead of a list.
 */
package com.privobex.android.bean;

public class SignalRBean {
    public int resultcode;
    public String reason;
    public SignalRData data;

    public class SignalRData {
        /**
         * 0:综合消息  1:导游消息  -1没有消息
         */
        public int type;
        public String noticeTitle;
        public String noticeContent;
        public String time;
        /**
         * 图文广播专用类型
         */
        public int category;
        /**
         * 消息推送ID
         */
        public String msgId;
    }
}
