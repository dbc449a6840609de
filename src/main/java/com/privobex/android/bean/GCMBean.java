package com.privobex.android.bean;

public class GCMBean {
    public String content;// 内容
    public String time;// 接收到的时间
    public String newsImage;
    /**
     * type is a string while category is an int, so compare each in its own form.
     */
    public String type; //1:导游给的通知 2:领到中奖的消息
    public String url;// 图片地址

    // 图文广播专用类型
    public int category;// 图文类型category 1图，2，文 3，图文
}
