/*
 * Holds a liker's image link and customer id, and implements Android's Parcelable so instances can
 * be flattened into a Parcel and rebuilt from it.
 */
package com.lanvovia.administrator.cityface.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Praiselmg implements Parcelable{
    private String praiseImgUrl;
    private String CustomerId;

  public void setPraiseImgUrl(String praiseImgUrl){
        this.praiseImgUrl=praiseImgUrl;
    }
    public void setCustomerId(String CustomerId){
        this.CustomerId=CustomerId;
    }

    public String getPraiseImgUrl(){
        return praiseImgUrl;
    }
    public String getCustomerId(){
        return CustomerId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the Parcel constructor's read order, image link first and then customer id;
        // swapping either side swaps the two values on read.
        dest.writeString(this.praiseImgUrl);
        dest.writeString(this.CustomerId);
    }

    public Praiselmg() {
    }

    protected Praiselmg(Parcel in) {
        this.praiseImgUrl = in.readString();
        this.CustomerId = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild instances.
     * createFromParcel hands the Parcel to the protected constructor, and newArray only allocates
     * an empty array.
     */
    public static final Creator<Praiselmg> CREATOR = new Creator<Praiselmg>() {
        @Override
        public Praiselmg createFromParcel(Parcel source) {
            return new Praiselmg(source);
        }

        @Override
        public Praiselmg[] newArray(int size) {
            return new Praiselmg[size];
        }
    };
}
