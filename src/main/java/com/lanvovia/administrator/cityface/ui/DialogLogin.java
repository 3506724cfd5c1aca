/*
 * Asks the user to log in, then opens LoginActivity or RegistActivity through the Context given to
 * the constructor. Every button dismisses the dialog first, and cancel does nothing more.
 */
package com.lanvovia.administrator.cityface.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;

import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.login.LoginActivity;
import com.lanvovia.administrator.cityface.login.RegistActivity;

/**
 * 请先登录: the way into the login flow, to LoginActivity (登录) or RegistActivity (注册).
 */
public class DialogLogin extends Dialog implements View.OnClickListener {

    private Context mContext;

    public DialogLogin(Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_login);
        findViewById(R.id.tv_dialog_login).setOnClickListener(this);
        findViewById(R.id.tv_dialog_regist).setOnClickListener(this);
        findViewById(R.id.tv_dialog_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Runs for all three buttons; tv_dialog_cancel has no case below, so dismissing is all it
        // does.
        dismiss();
        switch (v.getId()) {
            case R.id.tv_dialog_login:
                // Started from the stored Context, which is the one the dialog was built with.
                mContext.startActivity(new Intent(mContext, LoginActivity.class));
                break;
            case R.id.tv_dialog_regist:
                mContext.startActivity(new Intent(mContext, RegistActivity.class));
                break;
        }
    }
}
