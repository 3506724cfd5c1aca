/*
 * Holds the session as one lazily created shared object. Login code stores the user and the avatar
 * URL here, and screens read them back; the chat screen, for example, reads its own head image and
 * nickname from here.
 */
package com.lanvovia.administrator.cityface.config;

import com.lanvovia.administrator.cityface.model.UserInfo;

/**
 * The session in memory: the logged-in user (null when logged out) and the avatar and cover URLs.
 */
public class TemDate {

    private static TemDate instance;
    private UserInfo userInfo;
    private String imageUrl;// 头像
    private String imageUrlId;
    public String personalUrl;// 个人主页背景

    public static TemDate getInstance() {
        if (instance == null) {
            instance = new TemDate();
        }
        return instance;
    }

    /**
     * Logged in means only that a UserInfo is stored, so setUserInfo(null) is enough to log out.
     */
    public static boolean isLogin() {
        return getInstance().getUserInfo() != null;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageUrlId(String imageUrlId) {
        this.imageUrlId = imageUrlId;
    }
}
