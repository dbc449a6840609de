/*
 * Contact data for two hotel guests, the second set suffixed with 2; every string starts empty.
 */
package com.privobex.android.bean;

public class HotelPerson {
    public int hotelPersonId;
    public String hotelPersonName = "";
    public String hotelPersonCall = "";
    public String hotelPersonPhone = "";

    public String hotelPersonName2 = "";
    public String hotelPersonCall2 = "";
    public String hotelPersonPhone2 = "";
}
