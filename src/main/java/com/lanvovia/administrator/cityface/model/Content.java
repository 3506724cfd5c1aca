/*
 * Models one post as shown in lists and on the detail screen: text, publish time, praise, share
 * and comment counts, author data, images, and the avatars of users who praised it. It is
 * Parcelable, so a whole post can be passed in an Intent, as PriseActivity does; writeToParcel and
 * the Parcel constructor must handle the fields in the same order. getPublishTime turns the stored
 * time into relative text, and getIsMy compares the author with the logged-in user.
 */
package com.lanvovia.administrator.cityface.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanvovia.administrator.cityface.config.TemDate;
import com.lanvovia.administrator.cityface.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Content implements Parcelable {

	private String id;//主题id
	private String content;//主题内容
    private String publishTime;//主题时间
	private int praiseTimes;//赞 数量
	private int shareTimes;//分享 数量
	private int commentTimes;//评论 数量
    private String nickname;//昵称
	private int pageCount;//内容总条数
    private String headImgUrl;//头像
	private int praiseAndShare;//是否赞或收藏
	private String customerId;//用户id
    private List<ImageUrl> images;//主题图片
    private List<Praiselmg> praiseImg;//赞用户头像


    public void setId(String id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The string is parsed and formatted relative to now on each call; if that throws, "刚刚" is
     * returned instead.
     */
    public String getPublishTime() {
        String time = "刚刚";
        try {
            time = TimeUtil.getTimeStr(TimeUtil.ConverToDate(publishTime), new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public void setPraiseTimes(int praiseTimes) {
        this.praiseTimes = praiseTimes;
    }

    public void setShareTimes(int shareTimes) {
        this.shareTimes = shareTimes;
    }

    public void setCommentTimes(int commentTimes) {
        this.commentTimes = commentTimes;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setPraiseAndShare(int praiseAndShare) {
        this.praiseAndShare = praiseAndShare;
    }

    public void setImages(List<ImageUrl> images) {
        this.images = images;
    }

    public void setPraiselmg(List<Praiselmg> praiseImg) {
        this.praiseImg = praiseImg;
    }


    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public int getPraiseTimes() {
        return praiseTimes;
    }

    public int getShareTimes() {
        return shareTimes;
    }

    public int getCommentTimes() {
        return commentTimes;
    }

    public String getNickname() {
        return nickname;
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public String getCustomerId() {
        return customerId;
    }

    public int getPraiseAndShare() {
        return praiseAndShare;
    }


    public List<ImageUrl> getImages() {
        return images;
    }

    /**
     * Creates an empty list on the first call when none was set, so callers can iterate without a
     * null check; getImages has no such fallback.
     */
    public List<Praiselmg> getPraiseImg() {
        if (praiseImg == null) {
            praiseImg = new ArrayList<>();
        }
        return praiseImg;
    }

    /**
     * True when the logged-in user's id from TemDate equals customerId. A null customerId gives
     * false, because equals(null) is false.
     */
    public Boolean getIsMy() {
        return TemDate.getInstance().getUserInfo().getId().equals(getCustomerId()) ? true : false;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order matters: the eleven scalar fields go first in declaration order, then images and
     * praiseImg as typed lists. The Parcel constructor reads them back in exactly this order, so
     * adding a field means changing both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.content);
        dest.writeString(this.publishTime);
        dest.writeInt(this.praiseTimes);
        dest.writeInt(this.shareTimes);
        dest.writeInt(this.commentTimes);
        dest.writeString(this.nickname);
        dest.writeInt(this.pageCount);
        dest.writeString(this.headImgUrl);
        dest.writeInt(this.praiseAndShare);
        dest.writeString(this.customerId);
        // A null list is written as a marker, and createTypedArrayList reads it back as null.
        dest.writeTypedList(images);
        dest.writeTypedList(praiseImg);
    }

    /**
     * Lets instances be built without a Parcel, for example through the setters.
     */
    public Content() {
    }

    protected Content(Parcel in) {
        this.id = in.readString();
        this.content = in.readString();
        this.publishTime = in.readString();
        this.praiseTimes = in.readInt();
        this.shareTimes = in.readInt();
        this.commentTimes = in.readInt();
       this.nickname = in.readString();
        this.pageCount = in.readInt();
        this.headImgUrl = in.readString();
        this.praiseAndShare = in.readInt();
        this.customerId = in.readString();
        // Each element is rebuilt by its own class's CREATOR, in the order written.
        this.images = in.createTypedArrayList(ImageUrl.CREATOR);
        this.praiseImg = in.createTypedArrayList(Praiselmg.CREATOR);
    }

    /**
     * Android looks up this static CREATOR field to rebuild a Content from a Parcel, for example
     * when an Intent extra holding one is read.
     */
    public static final Parcelable.Creator<Content> CREATOR = new Parcelable.Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel source) {
            return new Content(source);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };


	/**
	 * Nested holder for a single image URL, with a getter and setter.
	 */
	public static class ImagesEntity {

		private String imageUrl;//主题图片

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public String getImageUrl() {
			return imageUrl;
		}
	}

}
