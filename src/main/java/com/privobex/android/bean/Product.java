/*
 * Product summary: id, name, description, price, image, tour type, date, code, a selectable date
 * range, and a record total and status, both kept as strings.
 */
package com.privobex.android.bean;

public class Product {
    public int productId;
    public String productName;
    public String productDesc;
    public double productPrice;
    public String productImage;
    public int tourType;//2:包团 3:自己处理
    public String date;
    public String productCode;
    public String minDate;// 可选日期-最小值
    public String maxDate;// 可选日期-最大值

    public String total_record;
    public String status;// 0:查询成功   1000:没有记录
}
