package com.privobex.android.bean;

public class Order {
    public String orderId;// id
    public String orderNo;// 行程编号
    public String orderTuanName;// 行程名称
    public String orderImage;
    public String appOrderLocalUrl;// 行程本地图片路径
    public String orderDate;// 订单时间
    public int orderState;// 订单状态   -1:未提交   0：提交   1:已出团   2:已完成
    public String orderStateDesc;
    public double orderTotalPrice;// 订单总金额
    public int orderType;// 1:单    2:团
    public int orderPersonNum;// 订单人数
    /**
     * Only yyyy-MM-dd is accepted, e.g. "2020-01-31". Other formats must be converted first.
     */
    public String selectDate;// 后台需要 yyyy-MM-dd格式
    public int orderProductType;// 品类类型   1:巴士   2:传票

    /**
     * These constants name a table and its columns. "_id" follows the Android row-id convention.
     */
    public static final String TABLE = "table_order";
    public static final String ID = "_id";
    public static final String ORDER_ID = "order_id";
    public static final String ORDER_NO = "order_no";

}
