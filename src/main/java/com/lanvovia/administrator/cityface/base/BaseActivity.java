package com.lanvovia.administrator.cityface.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lanvovia.administrator.cityface.config.AppManager;

/**
 * Base of every screen. onCreate runs the four hooks in this order: initData (fields, extras,
 * mHandler, adapters), findViewById (setContentView and view lookups), initUI, setListener.
 * It sets no layout itself.
 */
public abstract class BaseActivity extends Activity {

    /**
     * Assigned by subclasses that need it; SendCodeUtil posts message 101 here.
     */
    public Handler mHandler;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        initData();
        findViewById();
        initUI();
        setListener();
    }

    protected abstract void initData();

    protected abstract void findViewById();

    protected abstract void initUI();

    protected abstract void setListener();

    /**
     * One progress dialog per screen; a second call while it shows does nothing.
     */
    public void showDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.setMessage("加载中...");
            mProgressDialog.show();
        }
    }

    public void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Changes the message of the dialog that is showing.
     */
    public void set_progress(String msg) {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(msg);
        }
    }

    public void baseStartActivity(Intent intent) {
        startActivity(intent);
    }

    public void baseFinish() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Closed while the window still exists, so later dismissDialog calls find nothing showing.
        dismissDialog();
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }
}
