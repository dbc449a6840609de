/*
 * Serializable hotel booking setup: hotel details, day and room limits, breakfast and extra-bed
 * prices, and a room type list that starts empty.
 */
package com.privobex.android.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class HotelYuDing implements Serializable{
    public String hotelAddress;
    public String hotelName;
    public String hotelStar;
    public int hotelId;
    public int maxDayNum;// 酒店预定限制最多天数
    public int maxRoomNum;// 酒店预定限制最多房间数
    public double breakfastPrice;
    public double extraBedPrice;


    public ArrayList<RoomType> roomTypeList = new ArrayList<>();
}
