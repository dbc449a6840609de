/*
 * Price and status for one date, with the status codes listed below.
 */
package com.privobex.android.bean;

public class DateOnWebBean {
    public String date;
    public String price;
    public String status;

    // status为0的时候是正常价格；1是低价；2是不能出团；3是售完；
}
