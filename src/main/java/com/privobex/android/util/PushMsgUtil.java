/*
 * Message type IDs for push messages: 10 group push, 30 sign-in, 21 guide message, 22 guide read,
 * 41 activity start, 42 activity end.
 */
package com.privobex.android.util;

public class PushMsgUtil {

    //类型ID: 21-收到向导发送的消息通知,22-向导阅读信息
    //42-结束活动,41-开始活动,30-签到,10-推送给团队
    public static final int MSG_TYPE_PUSH_GROUP = 10;
    public static final int MSG_TYPE_SIGN = 30;
    public static final int MSG_TYPE_GUIDE_TO_TOURIST_MSG = 21;
    public static final int MSG_TYPE_GUIDE_TO_TOURIST_READ = 22;
    public static final int MSG_TYPE_ACTIVITY_START = 41;
    public static final int MSG_TYPE_ACTIVITY_END = 42;

}
