/*
 * Holds the detail view of one topic: title, content, follow count, the creator's name, id and
 * avatar link, an isFollow flag stored as an int, and a list of follower avatars. Setters store
 * each value and getters return it unchanged. subjecterType is public with no accessor and is read
 * and written directly. Unlike Topic, this class is not Parcelable, so it cannot be put in a
 * Parcel.
 */
package com.lanvovia.administrator.cityface.model;

import java.util.List;

/*
话题详情数据存储*/
public class TopicDetail {

    private String title;
    private String content;
    private int followTimes;
    private String createCustomer;
    private String createCustomerId;
    private String customerImgUrl;
    private int isFollow;
    /**
     * Holds the very list passed to the setter, and the getter returns that same reference, so
     * changes made through either side show up in both.
     */
    private List<FollowCustomerImgEntity> followCustomerImg;
    public String subjecterType;

    public void setTitle(String title){
        this.title=title;
    }
    public void setContent(String content){
        this.content=content;
    }
    public void setFollowTimes(int followTimes){
        this.followTimes=followTimes;
    }

    public void setCreateCustomer(String createCustomer){
        this.createCustomer=createCustomer;
    }
    public void setCreateCustomerId(String createCustomerId){
        this.createCustomerId=createCustomerId;
    }
    public void setCustomerImgUrl(String customerImgUrl){
        this.customerImgUrl=customerImgUrl;
    }
    public void setIsFollow(int  isFollow){
        this.isFollow=isFollow;
    }
    public void setFollowCustomerImg(List<FollowCustomerImgEntity> followCustomerImg){
        this.followCustomerImg=followCustomerImg;
    }

    public String getTitle(){
        return title;
    }
    public String getContent(){
        return content;
    }
    public int getFollowTimes(){
        return followTimes;
    }
    public String getCreateCustomer(){
        return createCustomer;
    }
    public String getCreateCustomerId(){
        return createCustomerId;
    }
    public String getCustomerImgUrl(){
        return customerImgUrl;
    }
    public int getIsFollow(){
        return isFollow;
    }
    public List<FollowCustomerImgEntity> getFollowCustomerImg(){
        return followCustomerImg;
    }


    /**
     * One follower shown on the detail view: that follower's customer id and avatar link, stored
     * and returned unchanged. Unlike Topic.ArticleImagesEntity, it is not Serializable.
     */
    public static class FollowCustomerImgEntity {
        private String followCustomerId;
        private String followCustomerImgUrl;

        public void setFollowCustomerImgUrl(String followCustomerImgUrl){
            this.followCustomerImgUrl=followCustomerImgUrl;
        }
        public void setFollowCustomerId(String followCustomerId){
            this.followCustomerId=followCustomerId;
        }

        public String getFollowCustomerImgUrl(){
            return followCustomerImgUrl;
        }
        public String getFollowCustomerId(){
            return followCustomerId;
        }


    }
}
