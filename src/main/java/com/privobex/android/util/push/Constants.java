package com.privobex.android.util.push;

/**
 * Defines some constants used by the library.
 */
public abstract class Constants {

    /**
     * GCM 发送者 ID
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * 应用程序服务器应用程序受到并处理消息的URL,要设置成应用服务器的URL
     */
    public static final String SERVER_URL =
            "www.server.example";

    /**
     * 当客户端注册完成，GCM会通过广播意图来返回一个注册ID。
     */
    public static final String ACTION_ON_REGISTERED =
            "com.ralnoto.gline.push.ON_REGISTERED";

    /**
     * 服务器和客户端必须定义一个包含每个消息内容的名字。
     */
    public static final String FIELD_MESSAGE = "alert";

    /**
     * 通过广播意图返回注册ID, 保存注册ID的字段
     */
    public static final String FIELD_REGISTRATION_ID = "";

    /**
     * 这是一个日志初始化标签。
     */
    public static final String TAG = "PRIVOBEX";
}
