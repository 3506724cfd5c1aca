/*
 * Holds one entry of the chat list: sender name and id, avatar URL, content, and a creation time
 * kept as a string.
 */
package com.lanvovia.administrator.cityface.model;

import com.lanvovia.administrator.cityface.utils.TimeUtil;

import java.util.Date;

/***
 * 消息聊天列表
 */
public class ChatList {
    private String headImgUrl;
    private String sender;
    private String senderId;
    /**
     * A default Gson would read this field from the JSON key "Content", matching the capital C of
     * the name.
     */
    private String Content;
    private String creatTime;

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setCreatTime(String creatTime) {
        this.creatTime = creatTime;
    }

    public void setContent(String content) {
        Content = content;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }


    public String getSender() {
        return sender;
    }

    public String getSenderId() {
        return senderId;
    }

    /**
     * Parses the stored string with TimeUtil on every call, so the setter takes a string but the
     * getter returns a Date.
     */
    public Date getCreatTime() {

        return TimeUtil.ConverToDate(creatTime);
    }

    public String getContent() {
        return Content;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }
}
