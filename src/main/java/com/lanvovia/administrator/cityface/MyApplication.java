package com.lanvovia.administrator.cityface;

import android.app.Application;

import com.lanvovia.administrator.cityface.message.ChatDbUtils;
import com.lanvovia.administrator.cityface.utils.ImageLoadUtil;

public class MyApplication extends Application {

    /**
     * Read by MyhttpClient for the stored token.
     */
    public static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Every screen loads images through ImageLoadUtil, and the chat screen uses the chat db.
        ImageLoadUtil.init_imageLoader(this);
        ChatDbUtils.creatDao(this);
    }
}
