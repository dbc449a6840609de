package com.ralnoto.privobex.bean;

/**
 * Every field is boxed so it can be null, which the DAO writes as SQL NULL and reads back as null.
 * A primitive default of 0 or false could not be told apart from an absent value.
 */
public class TalkNews {

    private Long id;
    private String NewsId;
    private String NewsContent;
    private Integer IsSendSuccess;
    private Boolean HasSee;
    private Long SendTime;
    private String SendTimeStr;
    private Integer NewsType;
    private String Sender;
    private String SendName;
    private Integer IsRead;
    private Integer MsgType;

    /**
     * Leaves every field null, including id, which insert fills in.
     */
    public TalkNews() {
    }

    public TalkNews(Long id) {
        this.id = id;
    }

    /**
     * Parameter order matches the TALK_NEWS column order because TalkNewsDao.readEntity passes
     * values by position. Swapping parameters of the same type, such as NewsId and NewsContent,
     * would compile but store the values in the wrong fields.
     */
    public TalkNews(Long id, String NewsId, String NewsContent, Integer IsSendSuccess, Boolean HasSee, Long SendTime, String SendTimeStr, Integer NewsType, String Sender, String SendName, Integer IsRead, Integer MsgType) {
        this.id = id;
        this.NewsId = NewsId;
        this.NewsContent = NewsContent;
        this.IsSendSuccess = IsSendSuccess;
        this.HasSee = HasSee;
        this.SendTime = SendTime;
        this.SendTimeStr = SendTimeStr;
        this.NewsType = NewsType;
        this.Sender = Sender;
        this.SendName = SendName;
        this.IsRead = IsRead;
        this.MsgType = MsgType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNewsId() {
        return NewsId;
    }

    public void setNewsId(String NewsId) {
        this.NewsId = NewsId;
    }

    public String getNewsContent() {
        return NewsContent;
    }

    public void setNewsContent(String NewsContent) {
        this.NewsContent = NewsContent;
    }

    public Integer getIsSendSuccess() {
        return IsSendSuccess;
    }

    public void setIsSendSuccess(Integer IsSendSuccess) {
        this.IsSendSuccess = IsSendSuccess;
    }

    public Boolean getHasSee() {
        return HasSee;
    }

    public void setHasSee(Boolean HasSee) {
        this.HasSee = HasSee;
    }

    public Long getSendTime() {
        return SendTime;
    }

    public void setSendTime(Long SendTime) {
        this.SendTime = SendTime;
    }

    public String getSendTimeStr() {
        return SendTimeStr;
    }

    public void setSendTimeStr(String SendTimeStr) {
        this.SendTimeStr = SendTimeStr;
    }

    public Integer getNewsType() {
        return NewsType;
    }

    public void setNewsType(Integer NewsType) {
        this.NewsType = NewsType;
    }

    public String getSender() {
        return Sender;
    }

    public void setSender(String Sender) {
        this.Sender = Sender;
    }

    public String getSendName() {
        return SendName;
    }

    public void setSendName(String SendName) {
        this.SendName = SendName;
    }

    public Integer getIsRead() {
        return IsRead;
    }

    public void setIsRead(Integer IsRead) {
        this.IsRead = IsRead;
    }

    public Integer getMsgType() {
        return MsgType;
    }

    public void setMsgType(Integer MsgType) {
        this.MsgType = MsgType;
    }

}
