/*
 * Lets a newly registered user set a nickname and, if they choose, an avatar, then moves on to the
 * main screen. Tapping the head image opens a picture picker under request 111. The returned path
 * goes to a cropping screen under request 113, and a successful crop shows the image from
 * saveFile's fixed path and sets isSet. The finish button saves the nickname first, and
 * commit_photo runs only after the server accepts it. commit_photo goes straight to MainActivity
 * when no avatar was chosen, and otherwise uploads saveFile before going there. The back button
 * and the hardware back key both open MainActivity without saving anything.
 */
package com.lanvovia.administrator.cityface.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lanvovia.administrator.cityface.MainActivity;
import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseActivity;
import com.lanvovia.administrator.cityface.config.TemDate;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.model.BaseModel;
import com.lanvovia.administrator.cityface.model.UserInfo;
import com.lanvovia.administrator.cityface.presonl.CutAvatarActivity;
import com.lanvovia.administrator.cityface.presonl.SelectSingelPictureActivity;
import com.lanvovia.administrator.cityface.utils.CommonUtil;
import com.lanvovia.administrator.cityface.utils.ImageLoadUtil;
import com.lanvovia.administrator.cityface.utils.MyLog;
import com.lanvovia.administrator.cityface.utils.MyhttpClient;
import com.lanvovia.administrator.cityface.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.HashMap;

public class PersonalDataSetActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request codes for the gallery, camera and crop intents started by the helper methods below;
     * onActivityResult's switch matches only 111 and 113.
     */
    private final static int CODE_GALLERY_REQUEST = 0xa0;
    private final static int CODE_CAMERA_REQUEST = 0xa1;
    private final static int CODE_RESULT_REQUEST = 0xa2;
    //图片裁剪大小
    private static int output_X=480;
    /**
     * The crop intent also asks for a 1:1 aspect ratio, so both sizes stay equal.
     */
    private static int output_Y=480;
    //是否已选择头像
    private Boolean isSet = false;
    //设置个人信息按钮
    private Button btnfinishset;
    //昵称输入框
    private EditText etnickname;
    //头像上传弹窗
    private PopupWindow pop_headimg;
    //头像图片文件
    private File tempFile,saveFile;
    //用户id
    private String userId;
    /**
     * Set by cropRawPhoto from the real file path behind the picked image's URI.
     */
    private String path;
    /**
     * Captured when finish is tapped and read again in the success callback, so the session user
     * gets exactly the value that was sent.
     */
    private String nickname;

    private ImageView ivheadimg;
    /**
     * The camera writes its full-size image to this name in the external storage root, which is
     * the same file as tempFile.
     */
    private static final String IMAGE_FILE_NAME = "temp_head_image.jpg";
    private static final String IMAGE_SAVE_NAME = "temp_save1_image.jpg";


    /**
     * setContentView must come before initialize, because initialize looks up views in this layout
     * and would get nulls otherwise.
     */
    @Override
    protected void findViewById() {

        setContentView(R.layout.activity_personal_data_set);
        initialize();
    }

    @Override
    protected void initData() {
        // Relies on a UserInfo already being stored in the TemDate singleton, as RegistActivity
        // does on successful registration before it opens this screen.
        userId = TemDate.getInstance().getUserInfo().getId();
        ImageLoadUtil.init_imageLoader(this);//初始化图片加载器
        tempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
        // This fixed path is the file that commit_photo uploads and the cropped result that
        // onActivityResult displays as a file URI.
        saveFile = new File("/sdcard/DCIM/Camera/head_img");
    }

    @Override
    protected void initUI() {}

    @Override
    protected void setListener() {
        btnfinishset.setOnClickListener(this);
        ivheadimg.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // The watcher only swaps the button's background; the click listener stays attached
        // whatever the text length.
        etnickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etnickname.getText().toString().length() > 0) {
                    //如果输入框有值，按钮设置为可以点击的样式
                    btnfinishset.setBackgroundResource(R.drawable.buttun_normal);
                }else{
                    //如果输入框没值，按钮设置为不可点击的样式
                    btnfinishset.setBackgroundResource(R.drawable.buttun_pressed);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Handles clicks from this activity's views and from the popup's three items, because
        // init_popwindow registers this same listener on them.
        switch (v.getId()) {
            case R.id.iv_headimg://选择头像图片
            {
                Intent intent = new Intent(this,SelectSingelPictureActivity.class);
                // The result comes back as 111, where the chosen path is passed on to cropping.
                startActivityForResult(intent,111);
                break;
            }
            case R.id.iv_back://返回上级界面
                baseStartActivity(new Intent(this,MainActivity.class));
                break;
            case R.id.btn_finish_set://完成资料首次设置
                // Only the nickname is sent here; the avatar upload follows from send_nickname's
                // success callback.
                nickname = etnickname.getText().toString();
                send_nickname();
                    break;
            case R.id.photograph_tv://相机
                choseHeadImageFromCameraCapture();
                pop_headimg.dismiss();
                break;
            case R.id.fromlocal_tv://相册
                choseHeadImageFromGallery();
                pop_headimg.dismiss();
                break;
            case R.id.cancel_tv://取消
                pop_headimg.dismiss();
                break;
        }
    }

    private void choseHeadImageFromGallery()
    {
        Intent intentFromGallery = new Intent();
        intentFromGallery.setType("image/*"); // 设置文件类型
        intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
    }

    private void choseHeadImageFromCameraCapture(){
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The output location is set only when external storage is mounted; otherwise the camera
        // app gets no EXTRA_OUTPUT and chooses for itself.
        if (hasSdcard()) {
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(), IMAGE_FILE_NAME)));
        }
        startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
    }

    /*
	 * 剪切图片
	 */
    public void cropRawPhoto(Uri uri) {
        // Starts the system crop action on uri and asks for a 480x480 JPEG written to saveFile;
        // return-data false means the image is not sent back inside the result intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        path =  CommonUtil.getRealFilePath(this,uri);

        // 设置裁剪
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", output_X);
        intent.putExtra("outputY", output_Y);
        intent.putExtra("return-data", false);
        // Deleting first means commit_photo's exists and length check cannot pick up an earlier
        // image if the crop writes nothing.
        saveFile.delete();//先删除之前的图片再保存
        intent.putExtra("output", Uri.fromFile(saveFile));
        intent.putExtra("outputFormat", "JPEG");
        startActivityForResult(intent, CODE_RESULT_REQUEST);
    }
//使用加载器把保存到本地的图片加载为头像
  private void setImageToHeadView() {
      MyLog.i("path = "+tempFile.getPath());
      // saveFile's URI is identical for every crop, so the loader is cleared before loading.
      ImageLoadUtil.clear();
      ImageLoadUtil.load_img_head("file://"+saveFile.getPath(),ivheadimg);
  }

    public static boolean hasSdcard() {
        // Returns true only for MEDIA_MOUNTED; a read-only mount or a missing card gives false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

//弹窗显示头像选择选项
    private void init_popwindow() {
        // Works as a toggle: a visible popup is dismissed, and otherwise a new popup is built and
        // shown.
        if (pop_headimg != null && pop_headimg.isShowing()) {
            pop_headimg.dismiss();
        } else {

            View pop_view = getLayoutInflater().inflate(R.layout.pop_headimg,null);

            pop_headimg = new PopupWindow(pop_view,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // 允许点击外部
            pop_headimg.setOutsideTouchable(true);
            // 设置动画
            pop_headimg.setAnimationStyle(R.style.DialogButtom);
            // 刷新状态
            pop_headimg.update();
            // The popup is placed at the bottom of the window with no offset; listeners attached
            // right after showing still work because they sit on the same inflated views.
            pop_headimg.showAtLocation(pop_view, Gravity.BOTTOM, 0, 0);
            pop_view.findViewById(R.id.photograph_tv).setOnClickListener(this);
            pop_view.findViewById(R.id.fromlocal_tv).setOnClickListener(this);
            pop_view.findViewById(R.id.cancel_tv).setOnClickListener(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled picker or crop leaves the avatar and isSet
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 111:
                    // The picker returns the file path in the intent_selected_picture extra, which
                    // is handed to CutAvatarActivity as flag; its result arrives as 113.
                    String path = data.getStringExtra("intent_selected_picture");

                    Intent intent = new Intent(this,CutAvatarActivity.class);
                    intent.putExtra("flag",path);
                    startActivityForResult(intent, 113);
                    break;
                case 113:
                    // Loads from the same path as saveFile; setting isSet here is what makes
                    // commit_photo upload instead of skipping.
                    ImageLoadUtil.load_img_head("file:///sdcard/DCIM/Camera/head_img",ivheadimg);
                    isSet = true;
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);


        }
    }

    /**
     * Runs only after the nickname is saved. With isSet false it opens MainActivity and finishes.
     * Otherwise it posts saveFile as uploadedFile, together with object type headimg and the user
     * id. On server success it stores the returned image URL in TemDate and moves on. On a server
     * refusal it shows the message and stays.
     */
    private void commit_photo() {

        if (!isSet) {
            baseStartActivity(new Intent(this,MainActivity.class));
            finish();
        }else{
            // 用户已经设置过头像信息
            RequestParams params = new RequestParams();
            // 上传文件路径
            if(saveFile.exists() && saveFile.length() > 0){
                params.addBodyParameter("entity.objectType", "headimg");
                params.addBodyParameter("entity.objectId", userId);
                params.addBodyParameter("uploadedFile", saveFile);
                showDialog();
                MyhttpClient.post(this, UrlConfig.UPLOAD_HEADIMG, params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dismissDialog();
                        try {
                            String result = responseInfo.result;
                            MyLog.i("头像设置返回",result);
                            // Malformed JSON is caught below and reported as a network error, the
                            // same as a failed request.
                            BaseModel<UserInfo> bean = new Gson().fromJson(result, new TypeToken<BaseModel<UserInfo>>(){}.getType());
                            if (bean.isSuccess()) {
                                TemDate.getInstance().setImageUrl(bean.getImageUrl());
                                baseStartActivity(new Intent(PersonalDataSetActivity.this,MainActivity.class));
                                finish();
                            }else{
                                bean.showMsg(PersonalDataSetActivity.this);
                            }
                        } catch (JsonSyntaxException e) {
                            MyLog.i("json解析错误",e.toString());
                            ToastUtil.show(PersonalDataSetActivity.this,PersonalDataSetActivity.this.getResources().getString(R.string.network_error));
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtil.show(PersonalDataSetActivity.this,PersonalDataSetActivity.this.getResources().getString(R.string.network_error));
                        dismissDialog();
                    }
                });
            }else {
                ToastUtil.show(this, "图片不存在");
                // Unlike the other exits to MainActivity, this branch does not call finish().
                baseStartActivity(new Intent(this,MainActivity.class));

            }
        }
    }

    /**
     * Binds the three views used by the listeners; must run after setContentView.
     */
    private void initialize() {
        ivheadimg = (ImageView) findViewById(R.id.iv_headimg);

        etnickname = (EditText) findViewById(R.id.et_nickname);
        btnfinishset = (Button) findViewById(R.id.btn_finish_set);
    }

    private void send_nickname()
    {
        // A nickname of 16 characters passes, while one of 17 shows the tip and sends no request.
        if (nickname.length() > 16) {
            ToastUtil.show(this,getResources().getString(R.string.tip_nickname));
        }else {
            HashMap<String, String> params = new HashMap<String, String>();
            // Sex and introduction are sent as empty strings alongside the nickname.
            params.put("entity.sex", "");
            params.put("entity.nickname", nickname);
            params.put("entity.introduce","");
            showDialog();
            MyhttpClient.post(this, UrlConfig.UPDATE_USERINFO, params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dismissDialog();
                    try {
                        String result = responseInfo.result;
                        MyLog.i("昵称设置返回",result);
                        BaseModel<Object> bean = new Gson().fromJson(result, new TypeToken<BaseModel<Object>>(){}.getType());
                        if (bean.isSuccess()) {
                            // The cached user is updated only after the server confirms, and
                            // chaining commit_photo here keeps the avatar upload after the
                            // nickname save.
                            TemDate.getInstance().getUserInfo().setNickname(nickname);
                            commit_photo();
                        }else{
                            bean.showMsg(PersonalDataSetActivity.this);
                        }
                    } catch (JsonSyntaxException e) {
                        MyLog.i("json解析错误",e.toString());
                        ToastUtil.show(PersonalDataSetActivity.this,PersonalDataSetActivity.this.getResources().getString(R.string.network_error));
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    ToastUtil.show(PersonalDataSetActivity.this,PersonalDataSetActivity.this.getResources().getString(R.string.network_error));
                    dismissDialog();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is intercepted: it opens MainActivity and returns true, so the default back
            // handling does not run and this activity is not finished here.
            case KeyEvent.KEYCODE_BACK:  //监控/拦截/屏蔽返回键
                baseStartActivity(new Intent(this,MainActivity.class));
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
