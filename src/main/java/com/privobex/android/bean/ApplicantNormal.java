package com.privobex.android.bean;

public class ApplicantNormal {
    public int personKind;// 0:成人     1:儿童;    2:婴儿  6:会员  7:不占某类人数 8：空位
    public String appNormalName = "";// 姓名
    public String appNormalCall = "";// 称呼
    public String appNormalPhone = "";// 联系电话
    public String appNormalBirthday = "";// 出生日期
    public GetOnPlace getOnPlace = new GetOnPlace();// 上车地点
    /**
     * No default, unlike the other strings, so it stays null until set. Example: "12,15".
     */
    public String appNormalMember;// ,分割儿童的会员Id，也包括婴儿

    /**
     * Defaults to true, so a new applicant counts as the contact until this is cleared.
     */
    public boolean isContact = true;// 是否是联系人

    public int appNormalId;// id
    public int isBaby =0;// 是否有婴儿  0:不包含   >0:包含
    public int isChild=0;// 是否有小孩  0:不包含   >0:包含
    public int isMember=0;// 是否是会员 0:不是   1:是

    public ApplicantNormal(){

    }
    public ApplicantNormal(int personKind){
        this.personKind = personKind;
    }


}
