/*
 * Holds one banner entry: a public id, and an image URL reached through a getter and setter.
 */
package com.lanvovia.administrator.cityface.model;

public class Banner {
    public String bannerId;//条目id
    private String bannerImgUrl;//条目图片

    public void setBannerImgUrl(String bannerImgUrl) {
        this.bannerImgUrl = bannerImgUrl;
    }

    public String getBannerImgUrl() {
        return bannerImgUrl;
    }
}
