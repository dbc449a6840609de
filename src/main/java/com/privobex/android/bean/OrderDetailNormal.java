/*
 * Standard order detail: head counts and prices for adults, members, children and babies, a total
 * amount, discount, insurance and tax amounts that start at 0.0, plus order identity, room fields,
 * a Contact created up front and tour id and type.
 */
package com.privobex.android.bean;

public class OrderDetailNormal {
    public String orderId;
    public String goDate;
    public String name;
    public int isPackage;

    public String roomContext;
    public String roomExtraPrice;
    public int roomRule;

    /**
     * totalPerson is its own field; nothing here keeps it equal to the sum of the four counts
     * below.
     */
    public int totalPerson;

    public int manNum;
    public int memberNum;
    public int childNum;
    public int babyNum;
    public double manPrice;
    public double memberPrice;
    public double childPrice;
    public double babyPrice;
    public double totalAmt;// 订单总金额
    public double discountAmt = 0.0;//  优惠金额
    public double insuranceAmt = 0.0;// 保险费
    public double taxAmt = 0.0;// 机票税

    public String orderNo;
    public String orderDate;// 预定时间
    public String orderDetailImage;// 行程封面
    public String discountContext;// 优惠内容

    public Contact contact = new Contact();

    public int tourId;// 行程id
    public int tourType;// 行程类型

}
