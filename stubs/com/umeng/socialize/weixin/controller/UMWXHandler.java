// Stand-in for the Umeng social SDK, written for this project: WeChat sign-in set-up (nothing to set up here).
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {

    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    public void addToSocialSDK() {
    }
}
