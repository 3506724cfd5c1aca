/*
 * Shows a layout holding a single list view and keeps a reference to it; findViewById looks the
 * list up in the layout that initData sets, so initData must run first.
 */
package com.lanvovia.administrator.cityface.find;

import android.widget.ListView;

import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseActivity;

public class HotBannerActivity extends BaseActivity{

    private ListView lv_hot_banner;
    @Override
    protected void initData() {
        setContentView(R.layout.activity_hot_banner);

    }

    @Override
    protected void findViewById() {
        lv_hot_banner= (ListView) findViewById(R.id.lv_hot_banner);
    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void setListener() {

    }

}
