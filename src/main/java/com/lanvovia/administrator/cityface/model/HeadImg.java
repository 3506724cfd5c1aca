/*
 * Pairs an image URL with its id, each with a setter and getter.
 */
package com.lanvovia.administrator.cityface.model;

public class HeadImg {
    private String imageUrl;
    private String imageUrlId;

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageUrlId(String imageUrlId) {
        this.imageUrlId = imageUrlId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageUrlId() {
        return imageUrlId;
    }
}
