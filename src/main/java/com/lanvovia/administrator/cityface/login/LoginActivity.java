/*
 * Signs a user in either by phone and password or through Weibo, WeChat or QQ authorization via
 * the Umeng social SDK. For the phone path, a text watcher keeps the login button active only
 * while both fields hold text; a valid mobile number then leads to send_longin. For the social
 * paths, each platform authorizes, fetches the profile into the nickname and imgurl fields, and
 * calls send_othre_longin with the platform uid. Both login requests store the header token, the
 * user data and image URLs in the TemDate singleton and a login type in preferences, then open
 * MainActivity and close this screen. After a social login with no avatar on the server, a
 * background thread downloads the platform picture, saves it and uploads it through commit_photo.
 */
package com.lanvovia.administrator.cityface.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvovia.administrator.cityface.MainActivity;
import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseActivity;
import com.lanvovia.administrator.cityface.config.AppManager;
import com.lanvovia.administrator.cityface.config.TemDate;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.model.BaseModel;
import com.lanvovia.administrator.cityface.model.UserInfo;
import com.lanvovia.administrator.cityface.utils.CommonUtil;
import com.lanvovia.administrator.cityface.utils.MyLog;
import com.lanvovia.administrator.cityface.utils.MyhttpClient;
import com.lanvovia.administrator.cityface.utils.PreferencesUtils;
import com.lanvovia.administrator.cityface.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText ettel;
    private EditText etpassword;
    private String tel;
    private TextView tvforgetpassword;
    private String password;
    private TextView btnlongin;
    private TextView btnregist;
    /**
     * One Umeng service, keyed "com.umeng.login", performs both the OAuth step and the profile
     * fetch for every platform.
     */
    UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");

    private String nickname;
    private String imgurl;
    /**
     * Static reference to the activity, set in initData each time one is created.
     */
    public static LoginActivity instance;
    /**
     * Shared by both input fields, so any edit to either one re-evaluates the login button.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
        public void afterTextChanged(Editable s) {
            updateBtnUI();
        }
    };
    /**
     * Set to 1 for Weibo, 2 for WeChat and 3 for QQ when that platform's authorization completes.
     */
    private  int type2 = 1;
    private String openId;
    private String userId;
    /**
     * Becomes true only after the downloaded avatar is saved; commit_photo does nothing while it
     * is false.
     */
    private  boolean isSet = false;
    private String uid;
    private String sex;
    private String plamt;

    @Override
    protected void findViewById() {
        setContentView(R.layout.activity_login);
        initialize();
    }

    @Override
    protected void initData() {
        instance = LoginActivity.this;
        // Registers QQ and WeChat handlers with the social SDK so the doOauthVerify calls for
        // those platforms can run; no handler is added here for Weibo.
        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";
        UMQQSsoHandler qZoneSsoHandler = new UMQQSsoHandler(this,appId,appKey);
        qZoneSsoHandler.addToSocialSDK();
        UMWXHandler wxHandler = new UMWXHandler(this,"YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
        wxHandler.addToSocialSDK();
    }

    @Override
    protected void initUI() {

    }
    /**
     * With either field empty the button looks unselected and has no listener, so taps do nothing;
     * e.g. phone "13800000000" with an empty password leaves it inert until a password character
     * is typed.
     */
    private void updateBtnUI(){
        if(ettel.getText().toString().equals("")||etpassword.getText().toString().equals("")){
            btnlongin.setSelected(false);
            btnlongin.setOnClickListener(null);
        }else {
            btnlongin.setSelected(true);
            btnlongin.setOnClickListener(this);
        }
    }

    @Override
    protected void setListener() {

        // Attached unconditionally, so before the first edit the button responds even with empty
        // fields; after any edit, updateBtnUI decides.
        btnlongin.setOnClickListener(this);
        btnregist.setOnClickListener(this);
        tvforgetpassword.setOnClickListener(this);
        findViewById(R.id.iv_weibo).setOnClickListener(this);
        findViewById(R.id.iv_weixin).setOnClickListener(this);
        findViewById(R.id.iv_qq).setOnClickListener(this);
        ettel.addTextChangedListener(mTextWatcher);
        etpassword.addTextChangedListener(mTextWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_forget_password://登录界面找回密码
                baseStartActivity(new Intent(this, FindPasswordActivity.class));
                break;
            case R.id.btn_longin://登录
                tel = ettel.getText().toString();
                password = etpassword.getText().toString();
                // isMobileNO is the first gate; send_longin then rejects any length other than 11
                // on its own.
                if (CommonUtil.isMobileNO(tel)) {
                    send_longin();
                } else {
                    ToastUtil.show(this, "手机号码不正确");
                }
                break;
            case R.id.btn_regist://注册
              baseStartActivity(new Intent(this,RegistActivity.class));
                break;
            case R.id.iv_weibo://微博登录
                mController.doOauthVerify(LoginActivity.this, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {
                    @Override
                    public void onError(SocializeException e, SHARE_MEDIA share_media) {            }

                    @Override
                    public void onComplete(Bundle bundle, SHARE_MEDIA share_media) {
                        // Only a bundle with a non-empty uid continues; the uid is kept in a field
                        // because the nested profile callback passes it to send_othre_longin.
                        if (bundle != null && !TextUtils.isEmpty(bundle.getString("uid"))) {
                            Toast.makeText(LoginActivity.this, "授权成功.", Toast.LENGTH_SHORT).show();
                            type2=1;
                            uid = bundle.getString("uid");
                            mController.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.SINA, new SocializeListeners.UMDataListener() {
                                @Override
                                public void onStart() {
                                    Toast.makeText(LoginActivity.this, "获取平台数据开始...", Toast.LENGTH_SHORT).show();
                                }
                                @Override
                                public void onComplete(int status, Map<String, Object> info) {
                                    // Only status 200 with a map proceeds; the Weibo profile is
                                    // read from the screen_name and profile_image_url keys.
                                    if (status == 200 && info != null) {
                                        MyLog.i("info = "+info.toString());
                                        nickname=info.get("screen_name").toString();
                                        imgurl=info.get("profile_image_url").toString();
                                        send_othre_longin(uid,"WEIBO");
                                    } else {
                                        Log.w("wx", "发生错误：" + status);
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(LoginActivity.this, "授权失败",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {}

                    @Override
                    public void onStart(SHARE_MEDIA share_media) {}
                });
                break;
            case R.id.iv_weixin://微信登录
                    mController.doOauthVerify(LoginActivity.this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
                            Toast.makeText(LoginActivity.this, "授权开始",
                                    Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void onError(SocializeException e, SHARE_MEDIA share_media) {

                            Toast.makeText(LoginActivity.this, "授权错误",
                                    Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void onComplete(Bundle bundle, SHARE_MEDIA share_media) {
                            Toast.makeText(LoginActivity.this, "授权完成",
                                    Toast.LENGTH_SHORT).show();
                            // The WeChat uid is read straight from the bundle and kept in the
                            // field for the nested profile callback below.
                            type2=2;
                            //获取uid
                            uid = bundle.getString("uid");
                            mController.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {
                                @Override
                                public void onStart() {

                                    Toast.makeText(LoginActivity.this, "获取平台数据开始...", Toast.LENGTH_SHORT).show();
                                }
                                @Override
                                public void onComplete(int status, Map<String, Object> info) {

                                    if (status == 200 && info != null) {
                                        // The WeChat profile uses the keys nickname and
                                        // headimgurl, unlike the Weibo and QQ branches.
                                        nickname=info.get("nickname").toString();
                                        imgurl=info.get("headimgurl").toString();

                                        MyLog.i("info = "+info.toString());
                                        send_othre_longin(uid,"WEIXIN");

                                    } else {
                                        Log.w("wx", "发生错误：" + status);
                                    }

                                }
                            });
                        }
                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                            Toast.makeText(LoginActivity.this, "授权取消",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                break;
            case R.id.iv_qq://qq登录
                mController.doOauthVerify(LoginActivity.this, SHARE_MEDIA.QQ, new SocializeListeners.UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        Toast.makeText(LoginActivity.this, "授权开始",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(SocializeException e, SHARE_MEDIA share_media) {

                        Toast.makeText(LoginActivity.this, "授权错误",Toast.LENGTH_SHORT).show();
                    }
                   //qq
                    @Override
                    public void onComplete(Bundle bundle, SHARE_MEDIA share_media) {
                        Toast.makeText(LoginActivity.this, "授权完成",Toast.LENGTH_SHORT).show();
                        // QQ follows the same flow as Weibo and reads the same screen_name and
                        // profile_image_url keys.
                        type2=3;
                        uid = bundle.getString("uid");
                        mController.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ, new SocializeListeners.UMDataListener() {
                            @Override
                            public void onStart() {
                                Toast.makeText(LoginActivity.this, "获取平台数据开始...",Toast.LENGTH_SHORT).show();
                            }
                            @Override
                            public void onComplete(int status, Map<String, Object> info) {

                                if (status == 200 && info != null) {

                                    MyLog.i("info = "+info.toString());
                                    nickname=info.get("screen_name").toString();
                                    imgurl=info.get("profile_image_url").toString();
                                    send_othre_longin(uid,"QQ");

                                } else {
                                    Log.w("wx", "发生错误：" + status);
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        Toast.makeText(LoginActivity.this, "授权取消",
                                Toast.LENGTH_SHORT).show();
                    }
                });
                break;
        }
    }

    private void initialize() {
        // Called from findViewById after setContentView; setListener relies on these fields being
        // bound.
        ettel = (EditText) findViewById(R.id.et_tel);
        etpassword = (EditText) findViewById(R.id.et_password);
        tvforgetpassword = (TextView) findViewById(R.id.tv_forget_password);
        btnlongin = (TextView) findViewById(R.id.btn_longin);
        btnregist = (TextView) findViewById(R.id.btn_regist);

    }
    private  void send_longin(){
        HashMap<String, String> premeters = new HashMap<>();
        // A number of any length other than 11 shows a toast and sends nothing; e.g. "1380000000"
        // (10 digits) is stopped here.
        if (tel.length()!=11){
            ToastUtil.show(LoginActivity.this,"请输入11位手机号");
        }else{
            // Credentials go under entity.-prefixed form names, the same scheme the third-party
            // login and the avatar upload use.
            premeters.put("entity.telphone",tel);
            premeters.put("entity.password",password);
            showDialog();

            MyhttpClient.post(this, UrlConfig.LONGING, premeters, new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            dismissDialog();
                            try {
                                String result = responseInfo.result;
                                MyLog.i("登录返回", result);
                                BaseModel<UserInfo> baseModel = new Gson().fromJson(result, new TypeToken<BaseModel<UserInfo>>() {
                                }.getType());
                                if (baseModel.isSuccess()) {
                                    // The token comes from the first "token" header of the
                                    // response, not from the JSON body.
                                    PreferencesUtils.putValueToSPMap(LoginActivity.this, "token", responseInfo.getHeaders("token")[0].getValue());
                                    TemDate.getInstance().setUserInfo(baseModel.getData());
                                    TemDate.getInstance().setImageUrl(baseModel.getImageUrl());
                                    TemDate.getInstance().setImageUrlId(baseModel.getImageUrlId());
                                    TemDate.getInstance().personalUrl=baseModel.personalUrl;
                                    // Login type 1 is stored together with phone and password; the
                                    // third-party path stores type 2 and an openid instead.
                                    PreferencesUtils.putIntToSPMap(LoginActivity.this,"login_type",1);
                                    PreferencesUtils.putValueToSPMap(LoginActivity.this,"tel",tel);
                                    PreferencesUtils.putValueToSPMap(LoginActivity.this,"password",password);
                                    ToastUtil.show(LoginActivity.this, "登录成功");
                                    // Every activity AppManager tracks is finished before
                                    // MainActivity starts and this screen closes, so the earlier
                                    // screens are gone once login succeeds.
                                    AppManager.getAppManager().finishAllActivity();
                                    baseStartActivity(new Intent(LoginActivity.this,MainActivity.class));
                                    baseFinish();
                                } else {
                                    baseModel.showMsg(LoginActivity.this);
                                }

                            } catch (JsonSyntaxException e) {
                                // A reply that cannot be parsed gets the network-error toast, just
                                // like a failed request.
                                MyLog.i("json解析错误", e.toString());
                                ToastUtil.show(LoginActivity.this, getResources().getString(R.string.network_error));
                            }
                        }
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            ToastUtil.show(LoginActivity.this, getResources().getString(R.string.network_error));
                            dismissDialog();
                        }
                    }
            );
        }
    }
    /**
     * openId is copied to a field because the success callback saves it to preferences; nickname
     * comes from the field the profile callback just filled, and otherUserType is "WEIBO",
     * "WEIXIN" or "QQ".
     */
    private void send_othre_longin(final String openId, String otherUserType) {
        HashMap<String, String> premeters = new HashMap<>();
        this.openId = openId;
        premeters.put("entity.nickname", nickname);
        premeters.put("entity.openId", openId);
        premeters.put("entity.otherUserType", otherUserType);
        showDialog();
        MyhttpClient.post(this, UrlConfig.LOGING_BY_OTHER, premeters, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dismissDialog();
                        try {
                            String result = responseInfo.result;
                            MyLog.i("登录返回", result);
                            BaseModel<UserInfo> baseModel = new Gson().fromJson(result, new TypeToken<BaseModel<UserInfo>>() {
                            }.getType());
                            if (baseModel.isSuccess()) {
                                PreferencesUtils.putValueToSPMap(LoginActivity.this, "token", responseInfo.getHeaders("token")[0].getValue());
                                TemDate.getInstance().setUserInfo(baseModel.getData());
                                TemDate.getInstance().setImageUrl(baseModel.getImageUrl());
                                TemDate.getInstance().setImageUrlId(baseModel.getImageUrlId());
                                TemDate.getInstance().personalUrl=baseModel.personalUrl;
                                PreferencesUtils.putIntToSPMap(LoginActivity.this,"login_type",2);
                                PreferencesUtils.putValueToSPMap(LoginActivity.this,"openid",LoginActivity.this.openId);
                                ToastUtil.show(LoginActivity.this, "登录成功");
                                // Taken from the user data stored just above; commit_photo posts
                                // it as entity.objectId.
                                userId = TemDate.getInstance().getUserInfo().getId();
                                // MainActivity opens and this activity finishes before the avatar
                                // work starts; the thread below keeps running after that.
                                baseStartActivity(new Intent(LoginActivity.this,MainActivity.class));
                               baseFinish();
                                // A null image URL from the server is the only trigger for copying
                                // the platform avatar to the account.
                                if (baseModel.getImageUrl()==null){
                                    // no avatar on the server yet: download the platform one and upload it
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Skipped when the profile gave no URL. loadImageSync
                                            // blocks until the download ends, which is why this
                                            // runs on its own thread.
                                            if(imgurl!=null&&!imgurl.equals("")){
                                                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imgurl);
                                                try {
                                                    CommonUtil.saveBitmap(bitmap, "head_img");
                                                    // The flag is set only after the save succeeds; an
                                                    // IOException skips both the flag and the upload.
                                                    isSet = true;
                                                    commit_photo();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }).start();

                                }
                            } else {
                                baseModel.showMsg(LoginActivity.this);
                            }

                        } catch (JsonSyntaxException e) {
                            // On this path a parse failure is only logged, with no toast to the
                            // user.
                            MyLog.i("json解析错误", e.toString());
                        }
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtil.show(LoginActivity.this, getResources().getString(R.string.network_error));
                        dismissDialog();
                    }
                }
        );
    }

    private  void commit_photo(){
        // Runs on the download thread started in send_othre_longin and only after a successful
        // save. If the file is missing or empty, it shows a toast, opens MainActivity and returns
        // without uploading.
        if(isSet){

            RequestParams params = new RequestParams();
            String LOCALPATH=new String("/sdcard/DCIM/Camera/");
            File file = new File(LOCALPATH + "head_img");
            if(!file.exists() || file.length() <= 0){
                ToastUtil.show(this,"图片不存在");
                baseStartActivity(new Intent(this,MainActivity.class));
                return;
            }
            MyLog.i("imgurl = "+imgurl);
            // Multipart upload: object type "headimg", the owning user's id, and the image file
            // itself.
            params.addBodyParameter("entity.objectType","headimg");
            params.addBodyParameter("entity.objectId",userId);
            params.addBodyParameter("uploadedFile",file);


            MyhttpClient.post(this, UrlConfig.UPLOAD_HEADIMG, params, new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            dismissDialog();
                            try {
                                String result = responseInfo.result;
                                MyLog.i("头像设置返回", result);

                                BaseModel<UserInfo> baseModel = new Gson().fromJson(result, new TypeToken<BaseModel<UserInfo>>() {
                                }.getType());
                                if (baseModel.isSuccess()) {
                                    // On success TemDate keeps the platform's image URL (imgurl),
                                    // not a URL returned by the server.
                                    TemDate.getInstance().setImageUrl(imgurl);

                                } else {
                                    baseModel.showMsg(LoginActivity.this);
                                }

                            } catch (JsonSyntaxException e) {
                                // Parse failures of the upload reply are only logged.
                                MyLog.i("json解析错误", e.toString());
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // A failed upload shows the network-error toast and closes the dialog;
                            // TemDate keeps no image URL.
                            ToastUtil.show(LoginActivity.this, getResources().getString(R.string.network_error));
                            dismissDialog();
                        }
                    }

            );
        }
    }

}
