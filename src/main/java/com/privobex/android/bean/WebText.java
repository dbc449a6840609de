/*
 * Pairs a text number with its text; the number codes are listed on the field.
 */
package com.privobex.android.bean;

public class WebText {
    public String webTextNo;// (注意表格对应)(申请人信息-180001:巴士,180016:包团,180011:传票) (酒店预定-190001)(酒店预定中的行程中联系人信息:根据productType确定)
                            // (保险信息-150001)(优惠信息:根据productType确定)(紧急联系人-110001)
    public String webTextContext;
}
