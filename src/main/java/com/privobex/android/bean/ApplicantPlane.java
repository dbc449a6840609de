/*
 * Flight applicant extending the normal applicant with English names and passport number, image,
 * local path and validity date.
 */
package com.privobex.android.bean;

public class ApplicantPlane extends ApplicantNormal{
    public String appPlaneEngFirstName = "";// 英文名
    public String appPlaneEngLastName = "";// 英文姓
    public String appPlanePassport = "";// 护照编号
    public String appPlanePassportImg = "";// 护照图片
    public String appPlanePassportLocalUrl = "";// 护照本地图片路径
    public String appPlaneValidityDate = "";// 护照有效期

    public ApplicantPlane(){

    }
    /**
     * Sets only personKind; every passport field stays an empty string.
     */
    public ApplicantPlane(int personKind){
        this.personKind = personKind;
    }
}
