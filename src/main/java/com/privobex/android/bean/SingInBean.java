package com.privobex.android.bean;

import java.util.List;

/**
 * "当前团已签到"数据接口解析bean类
 */
public class SingInBean {

    public String reason;
    public String resultcode;
    public List<SingInData> data;

    public class SingInData {
        public String guideNo;// 导游编号
        public String activityName;// 活动名称
        public String guideName;// 导游英文名
        public String touristTel;// 游客联系方式
        /**
         * tourId is a string here, while other beans store tourId as an int.
         */
        public String tourId;// 游产品唯一ID
        public String tourNo;// 游产品No
        public String passengerId;// 导游给游客分配的座位编号
        public String tourName;// 游产品名称
        public String activityId;// 活动Id
        public String startDate;// 本活动出团开始时间
        public String endDate;// 本活动出团结束时间
        public String activityStartDate;// 活动开始时间
        public String activityEndDate;// 活动结束时间
        public String guidePhone;// 导游联系方式
        /**
         * Only the value 2 is described, meaning not included.
         */
        public int hasGallay;// 是否包含药拍团 2:不包含
        /**
         * 是否有抽奖
         * 正常团：0.没有，1.有抽奖
         * 长期团：0.没有，1.后台有促销，2.微信有扫码抽奖
         */
        public int isLottery;
    }
}
