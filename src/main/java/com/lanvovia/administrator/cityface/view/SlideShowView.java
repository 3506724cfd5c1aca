/*
 * Builds a ViewPager with a row of dots on top of it in code, with no layout file. GetListImg
 * rebuilds the pages and dots from the URLs, installs a new adapter and restarts the timer. mNext
 * moves one page forward and posts itself again every INTERVAL. Attaching starts the timer and
 * detaching removes it. A page change from either a swipe or the timer moves the highlighted dot.
 */
package com.lanvovia.administrator.cityface.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.find.ViewPagerAdapter;
import com.lanvovia.administrator.cityface.utils.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播: a ViewPager of images with a row of dots, moving on by itself every few seconds
 * while attached. A tapped slide goes to the setonclick listener with its Integer index as tag.
 */
public class SlideShowView extends FrameLayout {

    /**
     * Milliseconds between automatic page moves.
     */
    private static final int INTERVAL = 4000;

    private ViewPager mViewPager;
    private LinearLayout mDots;
    private List<View> mPages = new ArrayList<>();
    private OnClickListener mOnClick;

    /**
     * Reposts itself, so only one copy should ever be queued; startPlay and GetListImg remove it
     * before posting.
     */
    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            // Wraps to the first page, so with 3 pages it goes 0, 1, 2, 0. startPlay only posts it
            // when there are at least two pages, which keeps the modulus from being zero.
            mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mPages.size());
            postDelayed(this, INTERVAL);
        }
    };

    public SlideShowView(Context context) {
        super(context);
        init(context);
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDots = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // dp() truncates, so 8 dp at density 1.5 is 12 px.
        lp.bottomMargin = dp(8);
        addView(mDots, lp);

        // Keeps the dots in step with swipes as well as with timer moves.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(position);
            }
        });
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    private void showDot(int position) {
        for (int i = 0; i < mDots.getChildCount(); i++) {
            mDots.getChildAt(i).setBackgroundResource(
                    i == position ? R.drawable.page_focused : R.drawable.page_unfocused);
        }
    }

    /**
     * Pages that already exist get the listener now; pages built later pick up mOnClick in
     * GetListImg.
     */
    public void setonclick(OnClickListener l) {
        mOnClick = l;
        for (View page : mPages) {
            page.setOnClickListener(l);
        }
    }

    /** Shows these images, in this order, from the first. */
    public void GetListImg(String[] imageUrls) {
        // Stops the timer before the pages are cleared, so it never advances a pager that is being
        // rebuilt.
        removeCallbacks(mNext);
        mPages.clear();
        mDots.removeAllViews();
        for (int i = 0; i < imageUrls.length; i++) {
            ImageView page = new ImageView(getContext());
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The Integer index lets a shared listener tell slides apart through getTag().
            page.setTag(i);
            page.setOnClickListener(mOnClick);
            ImageLoadUtil.load_img_big(imageUrls[i], page);
            mPages.add(page);

            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
            lp.setMargins(dp(4), 0, dp(4), 0);
            mDots.addView(dot, lp);
        }
        // The adapter gets its own copy, so a later mPages.clear() does not change the list it is
        // showing.
        mViewPager.setAdapter(new ViewPagerAdapter(new ArrayList<>(mPages)));
        // A new adapter starts on page 0 without calling onPageSelected, so the first dot is lit
        // here.
        showDot(0);
        startPlay();
    }

    /**
     * Removes before posting so repeated calls queue only one runnable; with zero or one image
     * there is no timer.
     */
    private void startPlay() {
        removeCallbacks(mNext);
        if (mPages.size() > 1) {
            postDelayed(mNext, INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the timer when the view is attached again after a detach.
        startPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed so the runnable does not keep moving the pager after the view has left the
        // window.
        removeCallbacks(mNext);
        super.onDetachedFromWindow();
    }
}
