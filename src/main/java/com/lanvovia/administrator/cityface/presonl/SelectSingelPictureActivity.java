/*
 * Reuses the picture grid of SelectPictureActivity but returns the path of the first tapped
 * picture at once.
 */
package com.lanvovia.administrator.cityface.presonl;

import android.content.Intent;
import android.view.View;

import com.lanvovia.administrator.cityface.topic.SelectPictureActivity;

/**
 * 选择一张图片：点一张即返回 RESULT_OK 和 "intent_selected_picture"（文件路径 String）；
 * 返回键为 RESULT_CANCELED。
 */
public class SelectSingelPictureActivity extends SelectPictureActivity {

    /**
     * Overrides the parent's initUI without calling super, so only this step runs.
     */
    @Override
    protected void initUI() {
        // 单选不需要完成按钮
        btn_finish.setVisibility(View.GONE);
    }

    @Override
    protected void onPictureClick(String path) {
        setResult(RESULT_OK, new Intent().putExtra("intent_selected_picture", path));
        finish();
    }
}
