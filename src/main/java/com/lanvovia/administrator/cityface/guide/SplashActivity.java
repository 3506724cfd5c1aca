/*
 * Decides where the app goes at launch while the splash layout is shown. On a first launch it
 * waits two seconds and opens HotPictureActivity. Later launches branch on the saved login_type:
 * they either wait, or replay a saved phone login or third-party login. A successful login saves
 * the token from the response header, fills the TemDate singleton and schedules MainActivity. A
 * rejected, unparsable or failed login schedules HotPictureActivity instead. Navigation goes
 * through delayed messages to mHandler, which finishes the splash before it opens the next screen.
 */
package com.lanvovia.administrator.cityface.guide;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;

import com.lanvovia.administrator.cityface.MainActivity;
import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseActivity;
import com.lanvovia.administrator.cityface.config.TemDate;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.find.HotPictureActivity;
import com.lanvovia.administrator.cityface.model.BaseModel;
import com.lanvovia.administrator.cityface.model.UserInfo;
import com.lanvovia.administrator.cityface.utils.MyLog;
import com.lanvovia.administrator.cityface.utils.MyhttpClient;
import com.lanvovia.administrator.cityface.utils.PreferencesUtils;
import com.lanvovia.administrator.cityface.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;

/**
 * 欢迎界面
 *
 */
public class SplashActivity extends BaseActivity {

    /**
     * 延时2秒
     */
    private static final long SPLASH_DELAY_MILLIS = 2000;

    /**
     * Message codes for mHandler.
     */
    private static final int GO_HOME = 1000;
    private static final int GO_GUIDE = 1001;
    private static final int GO_HOT_PICTURE = 1002;
    private static final String SHAREDPREFERENCES_NAME = "first_pref";

    private View iv, iv_text, ll;

    Animation animation_iv, animation_iv2, animation_ll;
    boolean isFirstIn = false;
    public static SplashActivity instance;
    private Handler myHandler = new Handler();


    /**
     * The BaseActivity hooks below are left empty, so all startup work is driven from here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        init();
        initDate();
        instance = this;

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void findViewById() {
    }

    @Override
    protected void setListener() {
    }

    private void init() {
        // With no stored flag the default true applies, so a fresh install counts as a first
        // launch.
        isFirstIn = PreferencesUtils.getBooleanFromSPMap(this, "is_first", true);
        if (!isFirstIn) {
            int longin_type = PreferencesUtils.getIntFromSPMap(this, "login_type");
            // A value of 0 goes to hot pictures without logging in, while 1 and 2 replay the saved
            // credentials. Any other value schedules nothing, so the splash stays on screen.
            switch (longin_type) {
                case 0:
                    mHandler.sendEmptyMessageDelayed(GO_HOT_PICTURE, SPLASH_DELAY_MILLIS);
                    break;
                case 1:
                    send_longin();
                    break;
                case 2:
                    send_othre_longin();
                    break;
                default:
                    break;
            }
        } else {
            mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
        }
        // The flag is cleared straight after routing, whatever the login outcome, so the next
        // launch takes the login_type branch.
        PreferencesUtils.putBooleanToSPMap(this, "is_first", false);
    }

    /**
     * Created on the main thread while the activity is constructed, so the delayed messages run
     * there and may touch the UI.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Back during the delay has closed the splash already: no screen opens after it.
            if (isFinishing()) {
                return;
            }
            // The splash finishes before the next screen starts, so Back from that screen does not
            // return here.
            finish();
            switch (msg.what) {
                case GO_HOME:
                    goHome();
                    break;
                case GO_GUIDE:
                    // GO_GUIDE opens the same HotPictureActivity as GO_HOT_PICTURE.
                    baseStartActivity(new Intent(SplashActivity.this, HotPictureActivity.class));
                    break;
                case GO_HOT_PICTURE:
                    baseStartActivity(new Intent(SplashActivity.this, HotPictureActivity.class));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void goHome() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void goGuide() {
        Intent intent = new Intent(this, StartUpAcitivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 初始化数据
     */
    private void initDate() {
    }


    private void send_longin() {
        // The phone number and password are posted exactly as they were saved in preferences.
        String tel = PreferencesUtils.getValueFromSPMap(this, "tel");
        String password = PreferencesUtils.getValueFromSPMap(this, "password");
        HashMap<String, String> params = new HashMap<>();
        params.put("entity.telphone", tel);
        params.put("entity.password", password);

        MyhttpClient.post(this, UrlConfig.LONGING, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String data = responseInfo.result;
                    MyLog.i("登录返回", data);
                    Gson gson = new Gson();
                    BaseModel<UserInfo> result = gson.fromJson(data, new TypeToken<BaseModel<UserInfo>>() {
                    }.getType());
                    if (result.isSuccess()) {
                        // The session token is the value of the first response header named
                        // "token", and it is saved to preferences.
                        PreferencesUtils.putValueToSPMap(SplashActivity.this, "token", responseInfo.getHeaders("token")[0].getValue());
                        // The user and image fields are kept in the TemDate singleton.
                        // StartUpAcitivity tests that user when choosing between MainActivity and
                        // HotPictureActivity.
                        TemDate.getInstance().setUserInfo(result.getData());
                        TemDate.getInstance().setImageUrl(result.getImageUrl());
                        TemDate.getInstance().setImageUrlId(result.getImageUrlId());
                        TemDate.getInstance().personalUrl = result.personalUrl;
                        // Writes login_type 1 again, so the next launch repeats this same login.
                        PreferencesUtils.putIntToSPMap(SplashActivity.this, "login_type", 1);
                        // The two-second delay starts when the response arrives, so the total wait
                        // is network time plus two seconds. For example, a 700 ms response plus
                        // 2000 ms gives about 2.7 s.
                        mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
                    } else {
                        // The server's own message is shown, then hot pictures opens after the
                        // usual delay.
                        result.showMsg(SplashActivity.this);
                        mHandler.sendEmptyMessageDelayed(GO_HOT_PICTURE, SPLASH_DELAY_MILLIS);
                    }
                } catch (JsonSyntaxException e) {
                    // Malformed JSON also falls back to hot pictures, so a bad body still leads on
                    // to the next screen.
                    MyLog.i("json解析错误", e.toString());
                    mHandler.sendEmptyMessageDelayed(GO_HOT_PICTURE, SPLASH_DELAY_MILLIS);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure shows a toast and still moves on to hot pictures after the
                // delay.
                ToastUtil.show(SplashActivity.this, getResources().getString(R.string.network_error));
                mHandler.sendEmptyMessageDelayed(GO_HOT_PICTURE, SPLASH_DELAY_MILLIS);
            }
        });
    }

    /**
     * Follows the same flow as send_longin, but the saved openid is the only credential and
     * success stores login_type 2.
     */
    private void send_othre_longin() {
        HashMap<String, String> params = new HashMap<>();
        params.put("entity.openId", PreferencesUtils.getValueFromSPMap(this, "openid"));
        MyhttpClient.post(this, UrlConfig.LOGING_BY_OTHER, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String data = responseInfo.result;
                    MyLog.i("第三方登录返回", data);
                    Gson gson = new Gson();
                    BaseModel<UserInfo> result = gson.fromJson(data, new TypeToken<BaseModel<UserInfo>>() {
                    }.getType());
                    if (result.isSuccess()) {
                        PreferencesUtils.putValueToSPMap(SplashActivity.this, "token", responseInfo.getHeaders("token")[0].getValue());
                        TemDate.getInstance().setUserInfo(result.getData());
                        TemDate.getInstance().setImageUrl(result.getImageUrl());
                        TemDate.getInstance().setImageUrlId(result.getImageUrlId());
                        TemDate.getInstance().personalUrl = result.personalUrl;
                        PreferencesUtils.putIntToSPMap(SplashActivity.this, "login_type", 2);
                        mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
                    } else {
                        result.showMsg(SplashActivity.this);
                        mHandler.sendEmptyMessageDelayed(GO_HOT_PICTURE, SPLASH_DELAY_MILLIS);
                    }
                } catch (JsonSyntaxException e) {
                    MyLog.i("json解析错误", e.toString());
                    mHandler.sendEmptyMessageDelayed(GO_HOT_PICTURE, SPLASH_DELAY_MILLIS);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtil.show(SplashActivity.this, getResources().getString(R.string.network_error));
                mHandler.sendEmptyMessageDelayed(GO_HOT_PICTURE, SPLASH_DELAY_MILLIS);
            }
        });
    }
}
