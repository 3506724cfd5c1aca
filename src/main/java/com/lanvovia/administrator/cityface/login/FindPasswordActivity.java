/*
 * Lets a user reset a forgotten password using a phone number, a texted verification code and a
 * new password. The overridden BaseActivity hooks inflate the layout and bind the views, create a
 * handler whose message 101 refreshes the send-code text through SendCodeUtil, build that helper
 * and attach click listeners. Tapping the send-code text asks the helper to request a code for the
 * entered phone. Tapping the submit button copies the three inputs into fields and posts them. A
 * success reply shows a toast and closes the screen; anything else shows the server's message or a
 * network-error toast.
 */
package com.lanvovia.administrator.cityface.login;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseActivity;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.model.BaseModel;
import com.lanvovia.administrator.cityface.utils.MyLog;
import com.lanvovia.administrator.cityface.utils.MyhttpClient;
import com.lanvovia.administrator.cityface.utils.SendCodeUtil;
import com.lanvovia.administrator.cityface.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener{
   private EditText ettel;
    private Button btn_find_password;
    private EditText etcode;
    private TextView tvsendcode;

    private EditText etpassword;
    private String tel;
    private  String code;
    private String password;

    SendCodeUtil sendCodeUtil;

    @Override
    protected void findViewById() {
        setContentView(R.layout.activity_find_password);
        initialize();
    }

    @Override
    protected void initData() {
        // Assigns the handler field inherited from BaseActivity; only what == 101 is acted on, and
        // every message still reaches the default handleMessage afterwards.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what){
                    // countdown tick for the send-code button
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
        // The helper receives tvsendcode, so initialize() must already have bound it or the helper
        // is given null.
        sendCodeUtil=new SendCodeUtil(this,tvsendcode);
    }

    @Override
    protected void setListener() {
        btn_find_password.setOnClickListener(this);
        tvsendcode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
     switch (v.getId()){
         case R.id.tv_send_code:
             String inputTel = ettel.getText().toString();
             // An empty phone field stops here with a toast; any non-empty text, whatever its
             // format, is handed to code_msg.
             if (inputTel.equals("")){
                 ToastUtil.show(this,"请输入手机号");
             }
             else {
                 sendCodeUtil.code_msg(inputTel);
             }
             break;
         case R.id.btn_find_password:
             // The inputs are re-read on every tap, so the request always carries what is on
             // screen now; empty fields are posted as empty strings.
             tel = ettel.getText().toString();
             password = etpassword.getText().toString();
             code = etcode.getText().toString();
             send_find_password();
             break;
     }
    }

  private  void send_find_password(){

      // Form field names posted to FIND_PASSSWORD: phone, new password and verification code.
      HashMap<String, String> premeters = new HashMap<>();
      premeters.put("telPhone",tel);
      premeters.put("password",password);
      premeters.put("captcha",code);
      // The progress dialog opened here is dismissed in both onSuccess and onFailure.
      showDialog();

      MyhttpClient.post(this, UrlConfig.FIND_PASSSWORD, premeters, new RequestCallBack<String>() {

                  @Override
                  public void onSuccess(ResponseInfo<String> responseInfo) {
                      dismissDialog();
                      try {
                          String result = responseInfo.result;
                          MyLog.i("登录返回", result);
                          // Parsed as BaseModel<Object> because only the success flag and the
                          // message are used, never the data.
                          BaseModel<Object> baseModel = new Gson().fromJson(result, new TypeToken<BaseModel<Object>>() {
                          }.getType());
                          if (baseModel.isSuccess()) {
                              ToastUtil.show(FindPasswordActivity.this, "成功找回");
                              FindPasswordActivity.this.baseFinish();

                          } else {
                              baseModel.showMsg(FindPasswordActivity.this);
                          }

                      } catch (JsonSyntaxException e) {
                          // A reply that is not valid JSON gets the same network-error toast as a
                          // failed request.
                          MyLog.i("json解析错误", e.toString());
                          ToastUtil.show(FindPasswordActivity.this, getResources().getString(R.string.network_error));
                      }
                  }
                  @Override
                  public void onFailure(HttpException error, String msg) {
                      ToastUtil.show(FindPasswordActivity.this, getResources().getString(R.string.network_error));
                      dismissDialog();
                  }
              }
      );
  }

    /**
     * Runs right after setContentView in findViewById, since each lookup searches the layout that
     * call just inflated.
     */
    private void initialize() {
        ettel = (EditText) findViewById(R.id.et_tel);
        etcode = (EditText) findViewById(R.id.et_code);
        tvsendcode = (TextView) findViewById(R.id.tv_send_code);
        etpassword = (EditText) findViewById(R.id.et_password);
        btn_find_password = (Button) findViewById(R.id.btn_find_password);


    }

}
