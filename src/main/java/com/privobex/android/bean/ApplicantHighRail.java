/*
 * Rail applicant that adds a return ticket number, image and local image path to the normal
 * applicant fields.
 */
package com.privobex.android.bean;

public class ApplicantHighRail extends ApplicantNormal{
    public String appHighBackHomeNumber = "";// 返乡车票编号
    public String appHighBackHomeImg = "";// 返乡车票图片
    public String appHighBackHomeLocalUrl = "";// 返乡车票本地图片路径


    public ApplicantHighRail(){

    }
    /**
     * Sets only the inherited personKind; the ticket fields keep their empty-string defaults.
     */
    public ApplicantHighRail(int personKind){
        this.personKind = personKind;
    }
}
