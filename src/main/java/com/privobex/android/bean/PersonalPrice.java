package com.privobex.android.bean;

public class PersonalPrice {
    /**
     * Example: "2:8" means 2 to 8 persons. maxPerson is stored separately.
     */
    public String personBetweenNum;// 几到几人出团 格式：m:n
    public int maxPerson;// 最大人数
    public double manPrice;// 成人价格
    public double memberPrice;// 会员价格
    public double babyPrice;// 婴儿价格
    public double childPrice;
    public String childMaxBirthday;//该地区该日期儿童价格中最晚的
    public String babyMaxBirthday;//该地区该日期婴儿价格中最晚的
    public int childMaxAge;//该儿童价格的最高年龄
    public int babyMaxAge;//该婴儿价格的最高年龄
    public long childMaxB;//该儿童价格的最高生日 long
    public long babyMaxB;//该婴儿价格的最高生日 long
}
