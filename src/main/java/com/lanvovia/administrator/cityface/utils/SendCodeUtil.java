/*
 * Drives a verification-code button for an activity. code_msg requests a code for a phone number,
 * and after a successful reply a background thread counts a static counter down from 60, sending
 * message 101 to the activity's handler each second. While the counter is above zero, further
 * requests are refused with a toast. Because the counter is static, it carries over between
 * instances, and the constructor starts the thread so a running countdown continues.
 */
package com.lanvovia.administrator.cityface.utils;

import android.widget.TextView;

import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseActivity;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.model.BaseModel;
import com.lanvovia.administrator.cityface.model.UserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;

public class SendCodeUtil {

    public static final int MAX_CODE_TIME = 60;
    /**
     * Seconds left before another code may be sent. 0 means sending is allowed.
     */
    public static int send_code_time = 0;
    private BaseActivity mBaseActivity;
    private TextView v;
    /**
     * Set by sotpThread to end this instance's countdown loop early.
     */
    private boolean isStop = false;

    /**
     * If the counter is already 0, the started thread sends one message and exits.
     */
    public SendCodeUtil(BaseActivity context, TextView v) {
        mBaseActivity = context;
        this.v = v;
        threadStar();
    }

    /**
     * Touches views, so it must run on the UI thread. At 60 it shows "60s" on the countdown
     * background. At 0 it restores the send label and background.
     */
    public void updateSendCodeUI() {
        if (send_code_time == 0) {
            v.setBackgroundResource(R.drawable.code_bg);
            v.setText(mBaseActivity.getResources().getString(R.string.send_code));
        } else {
            v.setBackgroundResource(R.drawable.code_time_bg);
            v.setText(send_code_time + "s");
        }
    }

    public void code_msg(final String tel) {
        if (send_code_time == 0) {
            send_code(tel);
        } else {
            ToastUtil.show(mBaseActivity, "请" + send_code_time + "秒后再试");
        }
    }

    /**
     * Both callbacks dismiss the progress dialog before anything else, so it closes even when
     * parsing fails.
     */
    private void send_code(String tel) {
        HashMap<String, String> params = new HashMap<>();
        params.put("telPhone", tel);
        mBaseActivity.showDialog();
        MyhttpClient.post(mBaseActivity, UrlConfig.SEND_CODE, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                mBaseActivity.dismissDialog();
                try {
                    String response = responseInfo.result;
                    MyLog.i("发送验证码返回", response);
                    Gson gson = new Gson();
                    BaseModel<UserInfo> result = gson.fromJson(response, new TypeToken<BaseModel<UserInfo>>() {
                    }.getType());
                    // Only a successful reply starts the countdown. Otherwise the model's message
                    // is shown and sending stays allowed.
                    if (result.isSuccess()) {
                        send_code_time = MAX_CODE_TIME;
                        threadStar();
                    } else {
                        result.showMsg(mBaseActivity);
                    }
                } catch (JsonSyntaxException e) {
                    // Malformed JSON is reported to the user as a network error.
                    MyLog.i("json解析错误", e.toString());
                    ToastUtil.show(mBaseActivity, mBaseActivity.getResources().getString(R.string.network_error));
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                ToastUtil.show(mBaseActivity, mBaseActivity.getResources().getString(R.string.network_error));
                mBaseActivity.dismissDialog();
            }
        });
    }

    // Counts the countdown down once per second, asking the activity to refresh the UI
    private void threadStar() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Each pass sends a message before sleeping and decrements afterwards. Starting
                // from 60, the passes see 60 down to 1, and the message after the loop comes at 0.
                while (send_code_time > 0) {
                    if (isStop) {
                        // Breaking out leaves the counter where it was, so a later instance
                        // continues from that value.
                        break;
                    }
                    mBaseActivity.mHandler.sendEmptyMessage(101);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    send_code_time--;
                }
                mBaseActivity.mHandler.sendEmptyMessage(101);
            }
        }).start();
    }

    public void sotpThread() {
        isStop = true;
    }
}
