/*
 * Plain holder for another user's profile. It has two links, imageUrl and personalUrl, each paired
 * with its own id field, plus a nickname and an introduction text. Every field is private, and
 * each one's setter stores the value while its getter returns it unchanged.
 */
package com.lanvovia.administrator.cityface.model;

/*
    其他用户个人信息*/
public class OtherUserInfo {
    private String imageUrl;
    private String imageUrlId;
    private String personalUrl;
    private String personalUrlId;
    private String nickname;
    private String introduce;
    public void setImageUrl(String imageUrl){
        this.imageUrl=imageUrl;
    }
    public void setImageUrlId(String imageUrlId){
        this.imageUrlId=imageUrlId;
    }
    public void setPersonalUrl(String personalUrl){
        this.personalUrl=personalUrl;
    }
    public void setPersonalUrlId(String personalUrlId){
        this.personalUrlId=personalUrlId;
    }
    public void setNickname(String nickname){
        this.nickname=nickname;
    }
    public void setIntroduce(String introduce){
        this.introduce=introduce;
    }


    public String getImageUrl(){
        return imageUrl;
    }
    public String getImageUrlId(){
        return imageUrlId;
    }
    public String getPersonalUrl(){
        return personalUrl;
    }
    public String getPersonalUrlId(){
        return personalUrlId;
    }
    public String getNickname(){
        return nickname;
    }
    public String getIntroduce(){
        return introduce;
    }
}
