/*
 * Plain holder for one of the user's topics: id, title, creator, photo count and cover image link,
 * each set and read through an accessor. pageCount is a public field with no accessor and is read
 * and written directly.
 */
package com.lanvovia.administrator.cityface.model;

/*
我的话题数据存储类*/
public class MyTopic {
    private String id;
    private String title;
    private String customer;
    private int articles;//有几张照片
    private String subjectImgUrl;
    public int pageCount;

    public void setId(String id){
        this.id=id;
    }
    public void setTitle(String title){
        this.title=title;
    }
    public void setCustomer(String customer){
        this.customer=customer;
    }
    public void setArticles(int articles){
        this.articles=articles;
    }  public void setSubjectImgUrl(String subjectImgUrl){
        this.subjectImgUrl=subjectImgUrl;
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
    public int getArticles(){
        return articles;
    }
    public String getSubjectImgUrl(){
        return subjectImgUrl;
    }
}
