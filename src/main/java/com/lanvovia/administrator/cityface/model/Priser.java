/*
 * Plain holder for one liker's entry: image link, customer id, nickname, content text and a page
 * count. Each value is stored by its setter and returned unchanged by its getter.
 */
package com.lanvovia.administrator.cityface.model;

/*
点赞人的信息存储类*/
public class Priser {
    /**
     * Paging value carried with each entry; unlike the public pageCount fields in the sibling
     * classes, it is private and goes through accessors.
     */
    private int pageCount;
    private String praiseImgUrl;
    private String CustomerId;
    private String nickname;
    private String content;

    public void setPraiseImgUrl(String praiseImgUrl){
        this.praiseImgUrl=praiseImgUrl;
    }
    public void setCustomerId(String CustomerId){
        this.CustomerId=CustomerId;
    }
    public void setNickname(String nickname){
        this.nickname=nickname;
    }
    public void setContent(String content){
        this.content=content;
    }
    public void setPageCount(int pageCount){
        this.pageCount=pageCount;
    }

    public String getPraiseImgUrl(){
        return praiseImgUrl;
    }
    public String getCustomerId(){
        return CustomerId;
    }
    public String getNickname(){
        return nickname;
    }
    public String getContent(){
        return content;
    }
    public int getPageCount(){
        return pageCount;
    }
}
