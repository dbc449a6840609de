/*
 * Order detail with person and day counts, area, date, a Contact created up front, and order name,
 * number, id and date; the ChuanPiao and Hotel details extend it.
 */
package com.privobex.android.bean;

public class OrderDetailBaoTuan {
    public int tuanPersonNum;// 包团人数
    public int tuanDayNum;//  包团天数
    public String tuanArea;//  包团区域
    public String tuanDate;//  包团日期
    public Contact contact = new Contact();

    public String name;
    public String orderNo;
    public String orderId;
    public String orderDate;
}
