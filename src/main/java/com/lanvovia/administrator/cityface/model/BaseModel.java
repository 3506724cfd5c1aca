/*
 * Wraps a single-object response: a success flag, a failure message, and a payload of type T read
 * from resultData or data. The public fields hold counts, ids and message summaries that
 * particular requests return beside the payload. showMsg reports a failure.
 */
package com.lanvovia.administrator.cityface.model;

import android.content.Intent;

import com.lanvovia.administrator.cityface.base.BaseActivity;
import com.lanvovia.administrator.cityface.guide.SplashActivity;
import com.lanvovia.administrator.cityface.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class BaseModel<T> implements Serializable {


    private static final long serialVersionUID = 3676969309433142938L;

    private boolean isSuccess;

    private T resultData;
    private T data;
    private String resultDescription;// 返回信息
    public MesssageType commemts;//评论消息
    public MesssageType praise;//赞消息
    public ArrayList<MesssageType> messages;// 所有的消息
    private String imageUrl;//动态图片url
    private String imageUrlId;//动态图片id
    public int total;//通知消息总数
    public String personalUrl;//我的动态界面头背景
    public int sbujects;//话题数量
    public String articleId;//话题Id
    public int articles;// 动态数量
    public String commentId;// 评论ID


    public String getfailMsg() {
        return resultDescription;
    }

    public void setfailMsg(String failMsg) {
        this.resultDescription = failMsg;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * resultData wins whenever it is non-null and overwrites data; otherwise data, possibly set
     * through setData, is returned. This is the reverse of BaseListModel, where a filled data is
     * kept.
     */
    public T getData() {
        if (resultData != null)
            data = resultData;
        return data;
    }

    public T getResultData() {
        return resultData;
    }

    public void setResultData(T resultData) {
        this.resultData = resultData;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * Toasts the failure message. Only a message containing "Session", with a capital S, also
     * opens SplashActivity.
     */
    public void showMsg(BaseActivity context) {
        ToastUtil.showMsg(context, getfailMsg());
        if (getfailMsg().contains("Session")) {
            context.baseStartActivity(new Intent(context, SplashActivity.class));
        }
    }


    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageUrlId(String imageUrlId) {
        this.imageUrlId = imageUrlId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageUrlId() {
        return imageUrlId;
    }
}
