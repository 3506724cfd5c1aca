/*
 * Bottom share sheet that posts the given text and image to one of three platforms through an
 * Umeng UMSocialService. A platform tap dismisses the sheet, then share sets the content on the
 * controller and posts it. The outcome appears as a toast from the post listener. Results from
 * platform screens reach Umeng only if the host activity passes them on through
 * dialogOnActivityResult.
 */
package com.lanvovia.administrator.cityface.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.utils.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Share sheet: shares the text and image (may be null) to 新浪微博, 微信 or QQ through Umeng.
 * tv_report (举报) is GONE until a caller shows it; callers set its text, tag and listener.
 */
public class DialogShare extends Dialog implements View.OnClickListener {

    /**
     * Nothing in this class changes its visibility, text or listener.
     */
    public TextView tv_report;
    private Activity mActivity;
    private String mText;
    private String mImageUrl;
    /**
     * Fetched with the descriptor "com.umeng.share"; share and dialogOnActivityResult both use
     * this same controller.
     */
    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    public DialogShare(Activity activity, String text, String imageUrl) {
        super(activity);
        mActivity = activity;
        mText = text;
        mImageUrl = imageUrl;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        tv_report = (TextView) findViewById(R.id.tv_report);
        findViewById(R.id.tv_share_sina).setOnClickListener(this);
        findViewById(R.id.tv_share_weixin).setOnClickListener(this);
        findViewById(R.id.tv_share_qq).setOnClickListener(this);
        findViewById(R.id.tv_share_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, for cancel as well; cancel has no case, so it only closes the sheet.
        dismiss();
        switch (v.getId()) {
            case R.id.tv_share_sina:
                share(SHARE_MEDIA.SINA);
                break;
            case R.id.tv_share_weixin:
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.tv_share_qq:
                share(SHARE_MEDIA.QQ);
                break;
        }
    }

    /**
     * Content and image are set again before each post, so the controller always carries this
     * dialog's mText and mImageUrl.
     */
    private void share(SHARE_MEDIA platform) {
        mController.setShareContent(mText);
        mController.setShareImage(mImageUrl);
        mController.postShare(mActivity, platform, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode) {
                // Only code 200 counts as success; any other code is shown after the failure text.
                if (eCode == 200) {
                    ToastUtil.show(mActivity, "分享成功");
                } else {
                    ToastUtil.show(mActivity, "分享失败：" + eCode);
                }
            }
        });
    }

    /** A platform's result from onActivityResult, handed to Umeng. */
    public void dialogOnActivityResult(int requestCode, int resultCode, Intent data) {
        mController.onActivityResult(requestCode, resultCode, data);
    }
}
