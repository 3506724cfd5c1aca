/*
 * Shows a square crop of a chosen photo and, when confirmed, saves it for the caller. initData
 * decodes and crops the picture before the layout exists, and initUI then shows it. One button
 * saves and finishes; the other only finishes.
 */
package com.lanvovia.administrator.cityface.presonl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseActivity;
import com.lanvovia.administrator.cityface.utils.CommonUtil;
import com.lanvovia.administrator.cityface.utils.ToastUtil;

import java.io.IOException;

/**
 * 头像裁剪：取 extra "flag" 路径的图片中间的正方形（边长最多 640），
 * 确定后写到 /sdcard/DCIM/Camera/head_img 并返回 RESULT_OK；取消或返回键为 RESULT_CANCELED。
 */
public class CutAvatarActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Side length of the result in pixels, and also the bound cutSquare uses to pick its
     * subsampling.
     */
    private static final int MAX_SIZE = 640;
    private Bitmap bitmap;

    @Override
    protected void initData() {
        bitmap = cutSquare(getIntent().getStringExtra("flag"));
    }

    @Override
    protected void findViewById() {
        setContentView(R.layout.activity_cut_avatar);
    }

    @Override
    protected void initUI() {
        ((ImageView) findViewById(R.id.iv_avatar)).setImageBitmap(bitmap);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_ok:
                try {
                    CommonUtil.saveBitmap(bitmap, "head_img");
                    // The result is set only after the save succeeds. On IOException no result is
                    // set, so the caller sees RESULT_CANCELED.
                    setResult(RESULT_OK);
                } catch (IOException e) {
                    ToastUtil.show(this, "保存失败");
                }
                finish();
                break;
        }
    }

    /**
     * Centred square of the picture, at most MAX_SIZE px a side. Large photos are decoded
     * subsampled so they fit in memory.
     */
    private static Bitmap cutSquare(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.min(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // Doubles the sample size while the halved side still reaches MAX_SIZE. For a 4000x3000
        // photo, 3000/2=1500 and 3000/4=750 pass and 3000/8=375 fails, so inSampleSize is 4 and
        // the decoded picture is about 1000x750.
        while (side / (options.inSampleSize * 2) >= MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap src = BitmapFactory.decodeFile(path, options);
        int size = Math.min(src.getWidth(), src.getHeight());
        // Takes the centred square. A picture of about 1000x750 gives size 750 and offsets of 125
        // and 0.
        Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - size) / 2, (src.getHeight() - size) / 2, size, size);
        // Only scales down: 750 becomes 640, but a 500-pixel square stays 500.
        if (size > MAX_SIZE) {
            square = Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true);
        }
        return square;
    }
}
