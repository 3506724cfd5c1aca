/*
 * Holds one comment on a post: its id, author name, avatar, text and time. The time comes in as a
 * Date, is stored as a string, and goes out as relative text produced by TimeUtil.
 */
package com.lanvovia.administrator.cityface.model;

import com.lanvovia.administrator.cityface.utils.TimeUtil;

import java.util.Date;

public class Comment {
    private String id;                  // id
    private String customer;            // 用户名字
    private String headImgUrl;          // 头像
    private String content;             // 评论内容
    private String commentTime;         // 评论时间

    public void setId(String id) {
        this.id = id;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCommentTime(Date commentTime) {
        this.commentTime = TimeUtil.ConverToString(commentTime);
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getId() {
        return id;
    }

    public String getCustomer() {
        return customer;
    }

    public String getContent() {
        return content;
    }

    /**
     * Converts the stored string back to a Date and formats it against the current time. Any
     * exception, such as an unset or unparsable time, makes it return "刚刚" instead.
     */
    public String getCommentTime() {
        String time = "刚刚";
        try {
            time = TimeUtil.getTimeStr(TimeUtil.ConverToDate(commentTime), new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }
}
