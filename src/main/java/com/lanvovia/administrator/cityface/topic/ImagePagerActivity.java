/*
 * Opens a full-screen pager over image URLs passed in the Intent, starting at a given index. Each
 * page is a new ImageView created when the pager asks for it and removed when the page leaves.
 * Tapping any picture finishes the screen.
 */
package com.lanvovia.administrator.cityface.topic;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseActivity;
import com.lanvovia.administrator.cityface.utils.ImageLoadUtil;

/**
 * 查看大图：全屏左右翻看一组图片，点图片关闭。
 */
public class ImagePagerActivity extends BaseActivity {
    /**
     * Callers must use these exact keys: a String array under IMAGES and an int index under
     * IMAGE_POSITION, which defaults to 0 when absent.
     */
    private static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
    private static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";

    private String[] imageUrls;
    private int pagerPosition;
    private ViewPager pager;

    @Override
    protected void initData() {
        imageUrls = getIntent().getStringArrayExtra(IMAGES);
        pagerPosition = getIntent().getIntExtra(IMAGE_POSITION, 0);
    }

    @Override
    protected void findViewById() {
        setContentView(R.layout.activity_image_pager);
        pager = (ViewPager) findViewById(R.id.pager);
    }

    @Override
    protected void initUI() {
        pager.setAdapter(new ImagePagerAdapter());
        // Runs after setAdapter, so the page count from imageUrls is known when the pager jumps to
        // the tapped picture.
        pager.setCurrentItem(pagerPosition);
    }

    /**
     * Nothing to register here, because each page gets its own click listener in instantiateItem.
     */
    @Override
    protected void setListener() {}

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are not recycled: every call builds a fresh ImageView, and destroyItem removes
            // it.
            ImageView imageView = new ImageView(ImagePagerActivity.this);
            // No listener, so the whole picture stays visible (the two-argument load_img_big
            // switches to CENTER_CROP when loaded).
            ImageLoadUtil.load_img_big(imageUrls[position], imageView, null);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    baseFinish();
                }
            });
            // The ImageView fills the pager, so a tap anywhere on the page reaches its listener
            // and closes the screen.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
