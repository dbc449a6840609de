/*
 * Adds outbound and return dates and times and a total price.
 */
package com.privobex.android.bean;

public class OrderDetailChuanPiao extends OrderDetailBaoTuan {
    public String goDate;
    public String returnDate;
    public String goTime;
    public String returnTime;
    public double totalPrice;
}
