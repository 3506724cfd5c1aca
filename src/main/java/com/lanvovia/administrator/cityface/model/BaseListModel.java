/*
 * Wraps a list response: a success flag, a failure message and the items, plus extra public fields
 * that some lists carry, such as banners and counts. getData reads the items from either data or
 * resultData, and showMsg reports a failure.
 */
package com.lanvovia.administrator.cityface.model;

import android.content.Intent;

import com.lanvovia.administrator.cityface.base.BaseActivity;
import com.lanvovia.administrator.cityface.guide.SplashActivity;
import com.lanvovia.administrator.cityface.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class BaseListModel<T> implements Serializable {


    private static final long serialVersionUID = 3343545611391559197L;
    private String resultDescription;// 返回信息
    private ArrayList<T> resultData;// 返回数据

    private boolean isSuccess;
    private ArrayList<T> data;
    public ArrayList<Banner> banner;//广告轮播
    public String createSubjecter;//主题发起人
    public MaxImage maxImages;//最上排照片总数
    public int indexTotal;//最上排关注人数


    public String getfailMsg() {
        return resultDescription;
    }

    public void setDescription(String des) {
        resultDescription = des;
    }

    /**
     * If data was not filled, falls back to resultData and keeps it in data, so later calls return
     * the same list; the result is null when neither field was filled.
     */
    public ArrayList<T> getData() {
        if (data == null) {
            data = resultData;
        }
        return data;
    }

    public void setData(ArrayList<T> data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * Toasts the failure message. When the message contains "ession", which matches both "Session"
     * and "session", SplashActivity is also opened.
     */
    public void showMsg(BaseActivity context) {
        ToastUtil.showMsg(context, getfailMsg());
        if (getfailMsg().contains("ession")) {
            context.baseStartActivity(new Intent(context, SplashActivity.class));
        }
    }
}
