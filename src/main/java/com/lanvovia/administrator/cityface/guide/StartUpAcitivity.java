/*
 * Guide screen that pans a background image and moves on after six seconds or when ll_main is
 * tapped. It opens HotPictureActivity when login_type is 0 or TemDate holds no user, and
 * MainActivity otherwise.
 */
package com.lanvovia.administrator.cityface.guide;

import android.content.Intent;
import android.view.View;

import com.lanvovia.administrator.cityface.MainActivity;
import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseActivity;
import com.lanvovia.administrator.cityface.config.TemDate;
import com.lanvovia.administrator.cityface.find.HotPictureActivity;
import com.lanvovia.administrator.cityface.utils.PreferencesUtils;
import com.lanvovia.administrator.cityface.view.PanningView;

/**
 * 引导界面
 */
public class StartUpAcitivity extends BaseActivity {
    private int loginstatus;
    PanningView panningView;

    @Override
    protected void initData() {
        // Read once at start, so later changes to login_type are not seen by this screen.
        loginstatus = PreferencesUtils.getIntFromSPMap(this,"login_type");
    }

    @Override
    protected void findViewById() {
        setContentView(R.layout.activity_start_up);
        panningView = (PanningView) findViewById(R.id.img_load_bg);
        // Panning starts as soon as the view is found and is stopped in onDestroy.
        panningView.startPanning();
    }

    @Override
    protected void initUI() {
        // Moves on by itself after 6 s. star() itself turns away a second call once one has moved
        // on, so a tap and the timer open the next screen once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The wait runs on a worker thread so the UI stays responsive. An interrupt
                    // only prints the trace and then calls star() early.
                    Thread.sleep(6000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(StartUpAcitivity.this!=null&&!StartUpAcitivity.this.isFinishing()){
                    star();
                }
            }
        }).start();
    }

    @Override
    protected void setListener() {
        findViewById(R.id.ll_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                star();
            }
        });
    }



    /**
     * synchronized makes the timer thread and the click on the main thread take turns. One
     * caller's isFinishing check and finish() complete before the other caller checks.
     */
    private synchronized void star(){
        if (isFinishing()) {
            return;
        }
        // Both conditions matter. For example, login_type 1 with no user loaded in TemDate still
        // opens HotPictureActivity.
        if(loginstatus==0||TemDate.getInstance().getUserInfo()==null){
            baseStartActivity(new Intent(StartUpAcitivity.this, HotPictureActivity.class));
        }else{
            baseStartActivity(new Intent(StartUpAcitivity.this, MainActivity.class));
        }
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        panningView.stopPanning();
    }
}
