/*
 * One hotel area with its id, name and image.
 */
package com.privobex.android.bean;

public class HotelArea {
    public int hotelAreaId;
    public String hotelAreaName;
    public String hotelAreaImage;
}
