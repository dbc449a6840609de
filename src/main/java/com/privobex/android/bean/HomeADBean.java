/*
 * Home banner response whose entries carry a type together with tour fields, category fields, and
 * both adUrl and url strings.
 */
package com.privobex.android.bean;

import java.util.List;

public class HomeADBean {
    public String resultcode;
    public String reason;
    public List<HomeADData> data;

    public class HomeADData {
        public int type;// 类型

        public int tourId;// 行程id
        public String tourNo;// 行程编号
        public String tourName;// 行程名称

        public int categoryId;// 品类ID
        public String title;// 标题
        public String adUrl;// 连接

        public String image;// 图片
        public String url;// 连接
    }
}
