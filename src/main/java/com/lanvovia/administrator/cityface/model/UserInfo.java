package com.lanvovia.administrator.cityface.model;

/**
 * The logged-in user as the server sends it. The introduction is posted as entity.introduce but
 * kept here in description.
 */
public class UserInfo {
    private String id;// 用户id
    private String nickname;// 昵称
    private String sex;// 性别 男/女
    private String description;// 简介

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
