/*
 * Holds the action strings used to broadcast order-list and app-list refreshes, a stop request for
 * the location service, and close-all-activities signals after each kind of order is submitted. A
 * sender and its receivers must use the same constant to match.
 */
package com.privobex.android.util;

/**
 * 功能 广播通知相关
 */
public class BroadcastReceiverUtils {

    /**
     * Only the first three constants are final; the submit-order tags are plain static fields and
     * can be reassigned while the app runs.
     */
    public static final String FRESHEN_ORDER_LIST = "freshen_order_list";
    public static final String FRESHEN_APP_LIST_VIEW = "freshen_app_list_view";

    //关闭定位服务广播通知
    public static final String CLOSE_SERVICE_LOCATION_BROADCAST = "CLOSE_SERVICE_LOCATION_BROADCAST";
    //正常订单接收到标签，关闭
    public static String SUBMIT_NORMAL_ORDER_OK_FINISH_ALL_ACTIVITY = "submit_normal_order_ok_finish_all_activity";
    //包团专区确定按钮接收到标签，关闭
    public static String SUBMIT_BAO_TUAN_ZHUAN_QU_ORDER_OK_FINISH_ALL_ACTIVITY = "submit_bao_tuan_zhuan_qu_order_ok_finish_all_activity";
    //游轮确定按钮接收到标签，关闭
    public static String SUBMIT_CHUAN_PIAO_ORDER_OK_FINISH_ALL_ACTIVITY = "submit_chuan_piao_order_ok_finish_all_activity";
    //酒店确定按钮接收到标签，关闭
    public static String SUBMIT_HOTEL_ORDER_OK_FINISH_ALL_ACTIVITY = "submit_hotel_order_ok_finish_all_activity";

}
