/*
 * Keeps the indicator dots in ChatActivity.instance.ll_vp_selected_index in step with a ViewPager.
 * When a page is selected, the dot at that index gets the focused drawable and every other dot
 * gets the unfocused one. Scroll callbacks do nothing, and a selection is ignored while
 * ChatActivity.instance is null.
 */
package com.lanvovia.administrator.cityface.message;

import android.support.v4.view.ViewPager;

import com.lanvovia.administrator.cityface.R;

public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        updateSelectedIndex(position);
    }

    private void updateSelectedIndex(int currentSelectIndex) {
        if (ChatActivity.instance == null) {
            return;
        }

        // The dots are matched by child index, so the layout needs one child per page; a position
        // past the last child leaves every dot unfocused.
        int totalCount = ChatActivity.instance.ll_vp_selected_index.getChildCount();
        for (int i = 0; i < totalCount; i++) {
            if (currentSelectIndex == i) {
                ChatActivity.instance.ll_vp_selected_index.getChildAt(i).setBackgroundResource(R.drawable.page_focused);
            } else {
                ChatActivity.instance.ll_vp_selected_index.getChildAt(i).setBackgroundResource(R.drawable.page_unfocused);
            }
        }
    }
}
