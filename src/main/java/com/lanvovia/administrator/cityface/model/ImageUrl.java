/*
 * Wraps one picture address so it can be written to a Parcel and rebuilt from it.
 */
package com.lanvovia.administrator.cityface.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture of a Content; Parcelable because Content travels in an Intent.
 */
public class ImageUrl implements Parcelable {

    public String imageUrl;// 图片地址

    public ImageUrl() {
    }

    /**
     * Reads the single string in the same order writeToParcel writes it; adding a field means
     * changing both methods.
     */
    protected ImageUrl(Parcel in) {
        this.imageUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imageUrl);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances and arrays.
     */
    public static final Parcelable.Creator<ImageUrl> CREATOR = new Parcelable.Creator<ImageUrl>() {
        @Override
        public ImageUrl createFromParcel(Parcel source) {
            return new ImageUrl(source);
        }

        @Override
        public ImageUrl[] newArray(int size) {
            return new ImageUrl[size];
        }
    };
}
