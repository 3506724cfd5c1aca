/*
 * Shows another user's profile. The user id from the intent is posted to the user info endpoint,
 * and the reply's nickname, avatar, cover and introduction are stored in public fields before a
 * PersonalFragment is placed in the container. The static instance is set in initData, so code
 * holding it can reach those fields, and the fragment is created only after they are filled.
 */
package com.lanvovia.administrator.cityface.topic;

import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseActivity;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.model.OtherUserInfo;
import com.lanvovia.administrator.cityface.presonl.PersonalFragment;
import com.lanvovia.administrator.cityface.utils.MyLog;
import com.lanvovia.administrator.cityface.utils.MyhttpClient;
import com.lanvovia.administrator.cityface.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;

/*
 用户详情页
  */
public class UserContentActivity extends BaseActivity {

    public static UserContentActivity instance;
    PersonalFragment mPersonalFragment;
    /**
     * Filled from the server reply; they stay null until it arrives.
     */
    public String userid, headimg, username, coverimg, content;


    @Override
    protected void initData() {
        userid = getIntent().getStringExtra("uid");
        // Set on every launch and never cleared in this class, so it refers to the latest
        // instance.
        instance=this;
    }

    @Override
    protected void findViewById() {
        setContentView(R.layout.activity_user_content);
    }

    @Override
    protected void initUI() {
        send(userid);
    }

    @Override
    protected void setListener() {

    }

    // 用户详细信息查询
    private void send(String uid) {

        HashMap<String, String> params = new HashMap<>();
        params.put("customerId", uid);

        showDialog();

        MyhttpClient.post(this, UrlConfig.SEARCH_USER_INFO, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The dialog closes before parsing, so a parse failure leaves neither a dialog nor
                // a fragment on screen.
                dismissDialog();
                try {
                    String responString = responseInfo.result;
                    MyLog.i("用户信息查询返回", responString);
                    OtherUserInfo responseModel = new Gson().fromJson(responString, new TypeToken<OtherUserInfo>() {
                    }.getType());

                    username = responseModel.getNickname();
                    headimg = responseModel.getImageUrl();
                    coverimg = responseModel.getPersonalUrl();
                    content = responseModel.getIntroduce();

                    FragmentManager manager = getFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    mPersonalFragment = new PersonalFragment();
                    // commitAllowingStateLoss lets the transaction go through even if the reply
                    // arrives after the activity saved its state, where commit would throw.
                    transaction.replace(R.id.fl_container, mPersonalFragment).commitAllowingStateLoss();
                } catch (JsonSyntaxException e) {
                    // Only logged: the screen stays empty and the user sees no message.
                    MyLog.i("json解析错误", e.toString());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtil.show(UserContentActivity.this, getResources().getString(R.string.network_error));
                dismissDialog();
            }
        });

    }



}
