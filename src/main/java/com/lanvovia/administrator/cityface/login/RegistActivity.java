/*
 * Signs up a new account with a phone number, password and SMS code. SendCodeUtil requests the
 * code, and Handler message 101 drives its send-code UI updates. A single TextWatcher on all three
 * fields switches the register button between active and inactive. On submit, local checks run
 * first, then a POST. On success the token header, user data and login details are saved before
 * PersonalDataSetActivity opens.
 */
package com.lanvovia.administrator.cityface.login;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseActivity;
import com.lanvovia.administrator.cityface.config.TemDate;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.model.BaseModel;
import com.lanvovia.administrator.cityface.model.UserInfo;
import com.lanvovia.administrator.cityface.utils.CommonUtil;
import com.lanvovia.administrator.cityface.utils.MyLog;
import com.lanvovia.administrator.cityface.utils.MyhttpClient;
import com.lanvovia.administrator.cityface.utils.PreferencesUtils;
import com.lanvovia.administrator.cityface.utils.SendCodeUtil;
import com.lanvovia.administrator.cityface.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;

public class RegistActivity extends BaseActivity implements View.OnClickListener{

    private EditText ettel, // 手机号
            etpassword, // 密码
            etcode; // 验证码
    private TextView btnregist, tvsendcode;

    /**
     * Created in initUI around the send-code view; onDestroy calls sotpThread on it.
     */
    SendCodeUtil sendCodeUtil;

    /**
     * One watcher is shared by all three fields, so an edit to any of them re-checks the button
     * state.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateBtnUI();
        }
    };

    @Override
    protected void findViewById() {
        setContentView(R.layout.activity_regist);
        initialize();
    }

    @Override
    protected void initData() {
        // mHandler is assigned here but not declared in this class; message 101 refreshes the
        // send-code UI, and other what values only reach the default handling.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 101:
                        sendCodeUtil.updateSendCodeUI();
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    protected void initUI() {
        // Needs tvsendcode already bound, so it depends on initialize having run first.
        sendCodeUtil = new SendCodeUtil(this,tvsendcode);
    }

    @Override
    protected void setListener() {
        tvsendcode.setOnClickListener(this);
        btnregist.setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);

        etcode.addTextChangedListener(mTextWatcher);
        ettel.addTextChangedListener(mTextWatcher);
        etpassword.addTextChangedListener(mTextWatcher);
    }

    //根据输入情况切换注册按钮的可点击状态
    private void updateBtnUI(){
        // When all three fields are non-empty the button is selected and clickable; otherwise its
        // listener is removed. Before the first edit, the listener from setListener remains, and
        // onClick's own empty checks still apply.
        if (!etcode.getText().toString().equals("") && !ettel.getText().toString().equals("")
                && !etpassword.getText().toString().equals("")) {
            btnregist.setSelected(true);
            btnregist.setOnClickListener(this);
        }else {
            btnregist.setSelected(false);
            btnregist.setOnClickListener(null);
        }
    }

    private void initialize() {

        ettel = (EditText) findViewById(R.id.et_tel);
        etpassword = (EditText) findViewById(R.id.et_password);
        etcode = (EditText) findViewById(R.id.et_code);
        tvsendcode = (TextView) findViewById(R.id.tv_send_code);
        btnregist = (TextView) findViewById(R.id.btn_regist);
    }

    @Override
    public void onClick(View v) {
        // The phone number is read once, up front, for every click case.
        String tel = ettel.getText().toString();
        switch (v.getId())
        {
            case R.id.tv_send_code:
                // Trimming makes an all-space entry count as empty; isMobileNO then decides
                // whether the format is accepted.
                if (tel.trim().equals("")) {
                    ToastUtil.show(this,"请输入手机号");
                }else if(CommonUtil.isMobileNO(tel)){
                    sendCodeUtil.code_msg(tel);
                }else{
                    ToastUtil.show(this, "手机号码不正确");
                }
                break;
            case R.id.btn_regist:
                String password = etpassword.getText().toString();
                String code = etcode.getText().toString();
                if (tel.trim().equals("")) {
                    ToastUtil.show(this,"请输入手机号");
                }else if (password.trim().equals("")) {
                    ToastUtil.show(this,"请输入密码");
                }else if (code.trim().equals("")) {
                    ToastUtil.show(this,"请输入短信验证码");
                }else if(CommonUtil.isMobileNO(tel)){
                    if (!btnregist.isTextSelectable())
                        send_regist(tel,password,code);
                }else{
                    ToastUtil.show(this, "手机号码不正确");
                }
                break;
            case R.id.tv_login:
                baseStartActivity(new Intent(this,LoginActivity.class));
                break;
        }
    }

    private void send_regist(final String tel, final String password, String code) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The length check counts the untrimmed text, so 11 digits with a trailing space (12
        // characters) are rejected here.
        if (tel.length() != 11) {
            ToastUtil.show(this,"请输入11位手机号");
        }else {
            params.put("entity.telphone", tel);
            params.put("entity.password", password);
            params.put("captcha", code);
            // Every registration is sent with the same fixed city name.
            params.put("cityName", "厦门");
            showDialog();
            MyhttpClient.post(this, UrlConfig.REGIST, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dismissDialog();
                    try {
                        String result = responseInfo.result;
                        MyLog.i("注册返回",result);
                        BaseModel<UserInfo> bean = new Gson().fromJson(result, new TypeToken<BaseModel<UserInfo>>(){}.getType());
                        if (bean.isSuccess()) {
                            // The token is taken from the first token response header and stored
                            // in preferences.
                            PreferencesUtils.putValueToSPMap(RegistActivity.this, "token", responseInfo.getHeaders("token")[0].getValue());
                            ToastUtil.show(RegistActivity.this, "注册成功");
                            TemDate.getInstance().setUserInfo(bean.getData());
                            // The image URLs in the TemDate singleton are reset, so values left
                            // from an earlier account are not carried over.
                            TemDate.getInstance().setImageUrl("");
                            TemDate.getInstance().personalUrl = "";
                            // Login type 1 and the phone and password are saved, read again from
                            // the fields at response time rather than from the values that were
                            // sent.
                            PreferencesUtils.putIntToSPMap(RegistActivity.this,"login_type",1);
                            PreferencesUtils.putValueToSPMap(RegistActivity.this,"tel",ettel.getText().toString());
                            PreferencesUtils.putValueToSPMap(RegistActivity.this,"password",etpassword.getText().toString());
                            // finish() is not called, so this screen stays on the back stack
                            // beneath the profile setup.
                            Intent intent = new Intent(RegistActivity.this, PersonalDataSetActivity.class);
                            baseStartActivity(intent);
                        }else{
                            bean.showMsg(RegistActivity.this);
                        }
                    } catch (JsonSyntaxException e) {
                        MyLog.i("json解析错误",e.toString());
                        ToastUtil.show(RegistActivity.this,RegistActivity.this.getResources().getString(R.string.network_error));
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    ToastUtil.show(RegistActivity.this,RegistActivity.this.getResources().getString(R.string.network_error));
                    dismissDialog();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // After the base teardown, the send-code helper's thread is stopped.
        super.onDestroy();
        sendCodeUtil.sotpThread();
    }
}
