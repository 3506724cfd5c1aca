/*
 * Holds one topic for list display: id, title, creator, unread count, maxArticleTime, cover link
 * and its article thumbnails. It can be written into an Android Parcel and rebuilt from one.
 * writeToParcel and the Parcel constructor handle the same six fields and the list in the same
 * order. The public fields followTimes, isFollow and pageCount are not written, so after a round
 * trip they come back as 0.
 */
package com.lanvovia.administrator.cityface.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
话题信息存储类*/
public class Topic implements Parcelable{
    private String id;
    private String title;
    private String customer;
    private int noReadNum;
    private String maxArticleTime;
    private String subjectImgUrl;
    /**
     * Entries are ArticleImagesEntity, which is Serializable, so writeList stores each one by Java
     * serialization inside the Parcel.
     */
    private List<ArticleImagesEntity> articleImages;
    public int followTimes;
    public int isFollow;
    public int pageCount;//分页


    public void setId(String id){
        this.id=id;
    }
    public void setTitle(String title){
        this.title=title;
    }
    public void setCustomer(String customer){
        this.customer=customer;
    }
    public void setNoReadNum(int noReadNum){
        this.noReadNum=noReadNum;
    } public void setMaxArticleTime(String maxArticleTime){
        this.maxArticleTime=maxArticleTime;
    }
    public void setSubjectImgUrl(String subjectImgUrl){
        this.subjectImgUrl=subjectImgUrl;
    } public void setArticleImages(List<ArticleImagesEntity> articleImages){
        this.articleImages=articleImages;
    }

    public String getId(){
        return id;
    }
    public String getTitle(){
        return title;
    }
    public String getCustomer(){
        return customer;
    }
    public int getNoReadNum(){
        return noReadNum;
    }
    public String getMaxArticleTime(){
        return maxArticleTime;
    }
    public String getSubjectImgUrl(){
        return subjectImgUrl;
    }
    public List<ArticleImagesEntity> getArticleImages(){
        return articleImages;
    }


    /**
     * Pairs a thumbnail link with its article id; it implements Serializable so Parcel.writeList
     * can store it inside a Topic.
     */
    public static class ArticleImagesEntity implements Serializable {
        private String articleImgUrl;
        private String articleId;

        public void setArticleImgUrl(String articleImgUrl){
            this.articleImgUrl=articleImgUrl;
        }
        public String getArticleImgUrl(){
            return articleImgUrl;
        }

        public void setArticleId(String articleId){
            this.articleId=articleId;
        }
        public String getArticleId(){
            return articleId;
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is a contract with the Parcel constructor: strings and the int must be
        // read back in exactly this sequence, or the values shift into the wrong fields.
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.customer);
        dest.writeInt(this.noReadNum);
        dest.writeString(this.maxArticleTime);
        dest.writeString(this.subjectImgUrl);
        // A null list is written as a length marker of -1; reading sees no entries, so it comes
        // back as an empty list rather than null.
        dest.writeList(this.articleImages);
    }

    public Topic() {
    }

    protected Topic(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.customer = in.readString();
        this.noReadNum = in.readInt();
        this.maxArticleTime = in.readString();
        this.subjectImgUrl = in.readString();
        // readList appends into an existing list rather than returning one, so the list must be
        // created first. The entity class's loader lets the serialized entries be resolved.
        this.articleImages = new ArrayList<ArticleImagesEntity>();
        in.readList(this.articleImages, ArticleImagesEntity.class.getClassLoader());
    }

    /**
     * Android finds this field by name to rebuild Topics; createFromParcel delegates to the
     * protected constructor above.
     */
    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel source) {
            return new Topic(source);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };
}
