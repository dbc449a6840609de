package com.privobex.android.bean;

import java.io.Serializable;

public class MsgBean  implements Serializable{
    public String msgContent;// 內容
    public String msgTime;// 时间
    public String msgTitle;// 标题
    public String msgImage;// 图片地址
    public String msgUrl;// 消息的路径
    public int msgId;// 消息id
    /**
     * The numeric form of msgTime. Keep the two consistent.
     */
    public long msgLongTime;// 消息时间long
}
