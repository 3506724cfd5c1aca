/*
 * Plain record of one chat message: both user ids, the text, its time and whether it was sent or
 * received, with a setter and getter for each field except the key.
 */
package com.lanvovia.administrator.cityface.message.bean;

import com.lidroid.xutils.db.annotation.Id;

import java.util.Date;

/***
 * 聊天记录
 */
public class Chat {
    /**
     * xUtils' database annotation marks id as the primary key; this class has no getter or setter
     * for it.
     */
    @Id
    private Long id;                    // id 主键
    private String my_id;               // 我方用户
    private String user_id;             // 记录所属用户
    private String content;             // 聊天内容
    private boolean is_send;            // 记录是否为发送 true为发送  false为接收
    private Date creat_time;            // 记录的时间

    public void setMy_id(String my_id) {
        this.my_id = my_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setIs_send(boolean is_send) {
        this.is_send = is_send;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreat_time(Date creat_time) {
        this.creat_time = creat_time;
    }

    public String getMy_id() {
        return my_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public boolean isIs_send() {
        return is_send;
    }

    public String getContent() {
        return content;
    }

    public Date getCreat_time() {
        return creat_time;
    }
}
