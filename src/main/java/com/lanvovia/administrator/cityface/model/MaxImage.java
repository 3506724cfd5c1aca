/*
 * Holds one image entry for display: its date text, the image link, the posting customer's id,
 * nickname and avatar link, and the article id. Setters store each value and getters return it
 * unchanged, except the date getter, which reformats its value.
 */
package com.lanvovia.administrator.cityface.model;

public class MaxImage {
    private String everyday;
    private String maxImgUrl;
    private String customerId;
    private String nickname;
    private String articleId;
    private String customerImgUrl;

    public void setEveryday(String everyday){
        this.everyday=everyday;
    }
    public void setMaxImgUrl(String maxImgUrl){
        this.maxImgUrl=maxImgUrl;
    }
    public void setCustomerId(String customerId){
        this.customerId=customerId;
    }
    public void setNickname(String nickname){
        this.nickname=nickname;
    }
    public void setArticleId(String articleId){
        this.articleId=articleId;
    }
    public void setCustomerImgUrl(String customerImgUrl){
        this.customerImgUrl=customerImgUrl;
    }

    /**
     * Every '-' becomes '.', so "1-2-3" reads back as "1.2.3". setEveryday must have stored a
     * non-null value first, or replace throws NullPointerException.
     */
    public String getEveryday(){
        return everyday.replace("-",".");
    }
    public String getMaxImgUrl(){
        return maxImgUrl;
    }
    public String getCustomerId(){
        return customerId;
    }
    public String getNickname(){
        return nickname;
    }
    public String getArticleId(){
        return articleId;
    }
    public String getCustomerImgUrl(){
        return customerImgUrl;
    }
}
