/*
 * Room option whose isCheck selection flag starts false, with rule code, brand text and extra
 * price.
 */
package com.privobex.android.bean;

public class RoomType {
    public boolean isCheck = false;
    public int roomRule;// 房间类型    BB,legebed,twinbeds
    public String roomContext;// 房间品牌
    public double extraPrice;// 当roomRule为BB时，此属性不为空。加床价格
}
