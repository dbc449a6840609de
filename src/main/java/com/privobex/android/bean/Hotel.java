/*
 * Summary of one hotel: id, name, price as a double, address and image.
 */
package com.privobex.android.bean;

public class Hotel {
    public int hotelId;// 酒店id
    public String hotelName;
    public double hotelPrice;
    public String hotelAddress;
    public String hotelImage;

}
