/*
 * Lets a signed-in user change their password by posting the old and new values to the server, or
 * open the forgot-password screen. A click on save copies both text fields into fields, and
 * send_modify checks the new value's length and posts both. The response callback then stores the
 * new password locally and closes the screen on success. The old password gets no local check and
 * is sent as typed.
 */
package com.lanvovia.administrator.cityface.presonl;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseActivity;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.login.FindPasswordActivity;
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

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvsave;
    private EditText etoldpassword,etnewpassword;
    private RelativeLayout rlfogetpassword;

    /**
     * Snapshots taken when save is clicked; the callback reuses new_password, so the value written
     * to preferences is the one that was sent, even if the field changes while the request runs.
     */
    private String old_password,new_password;

    @Override
    protected void findViewById() {
        setContentView(R.layout.activity_modify_password);
        initialize();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initUI() {

        TextView tvcenter = (TextView) findViewById(R.id.title_center_text);
        tvcenter.setText("修改密码");
    }

    @Override
    protected void setListener() {
        // Only the save button and the forgot-password row get listeners; onClick switches on
        // their view ids.
        tvsave.setOnClickListener(this);
        rlfogetpassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.tv_save:

                old_password = etoldpassword.getText().toString();
                new_password = etnewpassword.getText().toString();

                send_modify();

                break;
            case R.id.rl_foget_password:

                // Opens the password-recovery screen without closing this one.
                baseStartActivity(new Intent(ModifyPasswordActivity.this, FindPasswordActivity.class));

                break;
        }

    }

    private void initialize()
    {
        tvsave = (TextView)findViewById(R.id.tv_save);
        etoldpassword = (EditText)findViewById(R.id.et_old_password);
        etnewpassword = (EditText)findViewById(R.id.et_new_password);
        rlfogetpassword = (RelativeLayout)findViewById(R.id.rl_foget_password);
    }

    private void send_modify()
    {
        // The map is filled before the length check, so it is built even when the request is then
        // refused locally.
        HashMap<String,String> params = new HashMap<>();

        params.put("oldPassword",old_password);
        params.put("newPassword",new_password);
        // Only the new password is checked: "12345" has length 5 and stops here with a toast and
        // no request, while "123456" passes.
        if(new_password.length() < 6)
        {
            ToastUtil.show(ModifyPasswordActivity.this,"新密码不得小于6位");
        }else
        {
            // The progress dialog is dismissed first thing in both onSuccess and onFailure, so it
            // closes on every outcome.
            showDialog();
            MyhttpClient.post(ModifyPasswordActivity.this, UrlConfig.UPDATE_PASSWORD, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {

                    dismissDialog();
                    try {
                        String response_string = responseInfo.result;
                        MyLog.i("修改密码返回", response_string);

                        // The TypeToken keeps the UserInfo type argument at runtime so Gson can
                        // build a BaseModel<UserInfo>; a body that is not valid JSON throws
                        // JsonSyntaxException, handled below.
                        BaseModel<UserInfo> responseModel = new Gson().fromJson(response_string, new TypeToken<BaseModel<UserInfo>>() {
                        }.getType());
                        if (responseModel.isSuccess()) {

                            // The stored password is replaced only after the server reports
                            // success, so a refused change leaves the saved value as it was.
                            PreferencesUtils.putValueToSPMap(ModifyPasswordActivity.this,"password",new_password);
                            ToastUtil.show(ModifyPasswordActivity.this,"密码修改成功");
                            baseFinish();


                        } else {
                            // On a server refusal the screen stays open and the model displays its
                            // own message.
                            responseModel.showMsg(ModifyPasswordActivity.this);
                        }
                    } catch (JsonSyntaxException e) {
                        MyLog.i("json解析错误", e.toString());
                        // A malformed body is reported with the same network-error text as a
                        // transport failure.
                        ToastUtil.show(ModifyPasswordActivity.this,getResources().getString(R.string.network_error));
                    }


                }

                @Override
                public void onFailure(HttpException e, String s) {
                    ToastUtil.show(ModifyPasswordActivity.this,getResources().getString(R.string.network_error));
                    dismissDialog();
                }
            });
        }
    }

}
