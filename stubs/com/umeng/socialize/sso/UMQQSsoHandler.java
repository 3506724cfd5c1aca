// Stand-in for the Umeng social SDK, written for this project: QQ sign-in set-up (nothing to set up here).
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler {

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
    }

    public void addToSocialSDK() {
    }
}
