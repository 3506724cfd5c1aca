/*
 * Shows an about screen whose version line is built from the app's own package metadata.
 * findViewById inflates the layout and looks up the views, and initData reads the PackageInfo into
 * info. initUI then formats both, so it needs the other two steps to have run first.
 */
package com.lanvovia.administrator.cityface.presonl;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseActivity;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {


    private TextView tvversion;
    private RelativeLayout rlscore;
    private RelativeLayout rlrecommend;
    private LinearLayout lluserprotocol;

    /**
     * Package metadata filled in by initData; initUI reads versionName from it.
     */
    PackageInfo info = null;
    
    
    @Override
    protected void findViewById() {
        setContentView(R.layout.activity_about_us);
        initialize();
    }

    @Override
    protected void initData() {

        try {
            PackageManager manager = this.getPackageManager();
            // Flags of 0 ask only for the basic package fields, which include versionName.
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        
        
    }

    @Override
    protected void initUI() {

        // For a versionName of "1.2" this shows "版本：v1.2" (version v1.2).
        tvversion.setText("版本：v" + info.versionName);


        TextView tvcenter = (TextView) findViewById(R.id.title_center_text);
        tvcenter.setText("关于我们");

    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {

    }
    
    private void initialize()
    {
        tvversion = (TextView)findViewById(R.id.tv_version);
        rlscore = (RelativeLayout)findViewById(R.id.rl_score);
        rlrecommend = (RelativeLayout)findViewById(R.id.rl_recommend);
        lluserprotocol = (LinearLayout)findViewById(R.id.ll_user_protocol);
    }
   
}
