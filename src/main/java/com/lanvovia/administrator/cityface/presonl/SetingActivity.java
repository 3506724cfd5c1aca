/*
 * Shows a settings screen whose rows open the password-change and about pages, clear the image
 * cache, or log the user out. Views are bound in initialize(), which the findViewById() override
 * calls after setting the layout, and initUI() then fills in the title and the current cache size
 * from ImageLoadUtil. Logging out posts to UrlConfig.Exit while a progress dialog shows. On a
 * successful reply it wipes local preferences and the in-memory user, closes the activities
 * tracked by AppManager and opens HotPictureActivity.
 */
package com.lanvovia.administrator.cityface.presonl;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseActivity;
import com.lanvovia.administrator.cityface.config.AppManager;
import com.lanvovia.administrator.cityface.config.TemDate;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.find.HotPictureActivity;
import com.lanvovia.administrator.cityface.model.BaseModel;
import com.lanvovia.administrator.cityface.model.UserInfo;
import com.lanvovia.administrator.cityface.utils.ImageLoadUtil;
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

public class SetingActivity extends BaseActivity implements View.OnClickListener {


    private RelativeLayout rlmodifypassword;//修改密码
    private RelativeLayout rlclear;//清楚缓存
    private TextView tv_cache_size;//缓存数据大小
    private RelativeLayout rlaboutus;//关于我们
    private TextView btnquite;//退出


    @Override
    protected void findViewById() {
        // The layout has to be set before initialize() looks up views, otherwise each lookup
        // returns null.
        setContentView(R.layout.activity_seting);
        initialize();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initUI() {
        TextView title = (TextView) findViewById(R.id.title_center_text);
        title.setText("设置");
        // tv_cache_size is assigned in initialize(), so this line depends on findViewById() having
        // run before initUI().
        tv_cache_size.setText(ImageLoadUtil.getCache());
    }

    @Override
    protected void setListener() {
        rlaboutus.setOnClickListener(this);
        rlclear.setOnClickListener(this);
        rlmodifypassword.setOnClickListener(this);
        btnquite.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_modify_password:
                Intent intent = new Intent(this, ModifyPasswordActivity.class);
                baseStartActivity(intent);
                break;
            case R.id.rl_clear:
                ImageLoadUtil.clear();
                // The label is set to a fixed zero value instead of reading
                // ImageLoadUtil.getCache() again after the clear.
                tv_cache_size.setText("0.00MB");
                break;
            case R.id.rl_about_us:
                Intent intent2 = new Intent(this, AboutUsActivity.class);
                baseStartActivity(intent2);
                break;
            case R.id.btn_quite:
                send_quit();
                break;
        }
    }


    /**
     * 初始化
     */
    private void initialize() {
        rlmodifypassword = (RelativeLayout) findViewById(R.id.rl_modify_password);
        rlclear = (RelativeLayout) findViewById(R.id.rl_clear);
        rlaboutus = (RelativeLayout) findViewById(R.id.rl_about_us);
        btnquite = (TextView) findViewById(R.id.btn_quite);
        tv_cache_size = (TextView) findViewById(R.id.tv_cache_size);
    }


    //退出
    private void send_quit() {
        // The exit request carries no parameters, but an empty map is still passed.
        HashMap<String, String> params = new HashMap<String, String>();
        // Both onSuccess and onFailure dismiss the dialog, so it closes whichever way the request
        // ends.
        showDialog();
        MyhttpClient.post(this, UrlConfig.Exit, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissDialog();
                try {
                    String string = responseInfo.result;
                    MyLog.i("修改密码返回", string);
                    // The reply is read as BaseModel<UserInfo>. Only isSuccess() picks the branch,
                    // and the UserInfo payload is not used here.
                    BaseModel<UserInfo> baseModel = new Gson().fromJson(string, new TypeToken<BaseModel<UserInfo>>() {
                    }.getType());
                    if (baseModel.isSuccess()) {
                        // Clearing comes first so that the has_quit and is_first flags written
                        // next survive. In the reverse order the clear would erase them.
                        PreferencesUtils.clearSPMap(SetingActivity.this);
                        PreferencesUtils.putBooleanToSPMap(SetingActivity.this, "has_quit", true);
                        PreferencesUtils.putBooleanToSPMap(SetingActivity.this, "is_first", false);
                        TemDate.getInstance().setUserInfo(null);
                        ToastUtil.show(SetingActivity.this, "成功退出");
                        // Tracked activities are finished before HotPictureActivity starts, so
                        // logging out does not leave earlier screens to return to.
                        AppManager.getAppManager().finishAllActivity();
                        startActivity(new Intent(SetingActivity.this, HotPictureActivity.class));
                    } else {
                        baseModel.showMsg(SetingActivity.this);
                    }
                } catch (JsonSyntaxException e) {
                    MyLog.i("json解析错误", e.toString());
                    // A body that is not valid JSON is reported with the same network-error text
                    // as a failed request.
                    ToastUtil.show(SetingActivity.this, getResources().getString(R.string.network_error));
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A transport failure shows only a toast and leaves preferences and the stored
                // user untouched.
                ToastUtil.show(SetingActivity.this, getResources().getString(R.string.network_error));
                dismissDialog();
            }
        });
    }



}
