/*
 * Carries one comment or like notice: who sent it and their id, when it was sent, what was
 * written, and which article it concerns, plus a paging count. Setters fill the private fields.
 * The time and article-text getters work out their result on each call instead of returning the
 * stored field.
 */
package com.lanvovia.administrator.cityface.model;

import com.lanvovia.administrator.cityface.utils.TimeUtil;

import java.util.Date;

public class MyCommentPrise {
    private String sender;
    private String senderId;
    private String creatTime;
    private String commentContent;
    private String articleUrl;
    private String ArticleContent;
    private String article;
    public String articleId;
    public String headImgUrl;
    public int pageCount;//分页

    public void setSender(String sender){
        this.sender=sender;
    }
    public void setSenderId(String senderId){
        this.senderId=senderId;
    } public void setCreatTime(String creatTime){
        this.creatTime=creatTime;
    } public void setCommentContent(String commentContent){
        this.commentContent=commentContent;
    } public void setArticleUrl(String articleUrl){
        this.articleUrl=articleUrl;
    } public void setArticleContent(String ArticleContent){
        this.ArticleContent=ArticleContent;
    }

    public String getSender(){
        return sender;
    }
    public String getSenderId(){
        return senderId;
    }
    public String getCreatTime(){
        // Returned as is when either TimeUtil call throws; the exception is only printed, never
        // passed on.
        String time="刚刚";

        try {
            // Parses the stored time text into a Date and passes it with the current moment to
            // getTimeStr, so the text can change depending on when the getter runs.
            time = TimeUtil.getTimeStr(TimeUtil.ConverToDate(creatTime), new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }
    public String getCommentContent(){
        return commentContent;
    }
    public String getArticleUrl(){
        return articleUrl;
    }
    public String getArticleContent(){
        // A non-empty article value wins and is copied over ArticleContent, so it also replaces
        // any value later passed to setArticleContent.
        if(article!=null&&!article.equals("")){
            ArticleContent=article;
        }
        return ArticleContent;
    }


}
