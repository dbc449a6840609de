/*
 * Hotel order detail built on OrderDetailBaoTuan: date, rate and room type text, room, breakfast
 * and extra-bed prices with counts, totals, and room type, hotel, district and rate ids.
 */
package com.privobex.android.bean;

public class OrderDetailHotel extends OrderDetailBaoTuan {
    public String date;
    public String rateName;
    public String roomTypeDesc;
    public double roomPrice;// 房间含税的公网价（原价）
    public int breakfastNum;// 数量
    public double breakfastPrice;// (含税)
    public int extraBedNum;// 数量
    public double extraBedPrice;// (含税)
    public double totalPrice; // 订单总金额（不含返现）（此行程所有房间的价格）
    public int totalRoom;// 预订房间数
    public int totalNight;// 住宿夜数




    /**
     * roomType is an int code kept apart from the roomTypeDesc text.
     */
    public int roomType;
    public int hotelID;
    public int districtID;// 区域id
    public String districtName;
    public int rateID;
}
