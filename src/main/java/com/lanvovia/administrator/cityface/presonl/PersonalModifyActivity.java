/*
 * Edits the signed-in user's nickname, sex, introduction, avatar and cover image, starting from
 * values cached in the TemDate singleton. An avatar goes through the picture picker and
 * CutAvatarActivity, and a cover goes through the picker and the system crop intent. Each path
 * only loads the preview and sets isHead or isCover. Saving posts the text fields first, and their
 * success callback calls commit_photo, which uploads the avatar if isHead is set and then calls
 * commit_cover, which uploads the cover if isCover is set and closes the screen. A refused or
 * failed request stops the chain, while a missing avatar file skips ahead to the cover step.
 */
package com.lanvovia.administrator.cityface.presonl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseActivity;
import com.lanvovia.administrator.cityface.config.TemDate;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.model.BaseModel;
import com.lanvovia.administrator.cityface.model.UserInfo;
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

public class PersonalModifyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static handle to the live screen, set in initUI; onDestroy clears it only while it still
     * points to this object, so destroying an older screen cannot clear a newer one's reference.
     */
    public static PersonalModifyActivity instance;

    private ImageView ivheadimg,ivcover;
    private EditText etnickname,etsynopsis;
    private TextView tvsex;
    private TextView btnsave;

    private PopupWindow pop_headimg;

    /**
     * Snapshots taken when save is clicked; commit_user_info sends them and, on success, copies
     * them into the cached UserInfo.
     */
    private String nickname ,synopsis;

    private String sex,imgUrl,id,path;


    /**
     * Holds MODIFY_HEAD or MODIFY_COVER, set on the image click; setImageToHeadView uses it to
     * pick which preview to replace.
     */
    private int flag;//编辑头像或编辑封面

    /**
     * Set only once a new avatar or cover preview is shown; commit_photo and commit_cover upload a
     * file only when the matching flag is true, so untouched images are not sent again.
     */
    private boolean isHead = false;//是否修改了头像
    private boolean isCover = false;//是否修改了封面
    /**
     * true means male; initUI derives it from the shown label and each tap on the label flips it.
     */
    private boolean isMan = false;//性别


    /**
     * User id read once in initData; both uploads send it as entity.objectId.
     */
    private static String userId;


    /**
     * These are 160, 161 and 162 in decimal, separate from the literal request codes 111, 112 and
     * 113 used for the picker and the avatar editor.
     */
    private static final int CODE_GALLERY_REQUEST = 0xa0;// 请求打开系统图库
    private static final int CODE_CAMERA_REQUEST = 0xa1;// 请求打开系统照相机
    private static final int CODE_RESULT_REQUEST = 0xa2;// 请求裁剪返回的结果

    /**
     * These are 273 and 274 in decimal, so they do not clash with the request codes 111 or 112;
     * they are only compared against flag.
     */
    private static final int MODIFY_HEAD = 0x111;//编辑头像
    private static final int MODIFY_COVER = 0x112;//编辑封面

    /**
     * Mutable statics: the avatar click resets them, and init_popwindow builds tempFile and
     * saveFile from them.
     */
    private static String IMAGE_FILE_NAME = "a.jpg";
    private static String IMAGE_SAVE_NAME = "tem_a.jpg";
    /**
     * Crop output size in pixels, 480 by 480, matching the 1:1 aspect given to the crop intent.
     */
    private static int output_X = 480;
    private static int output_Y = 480;


    private File tempFile,saveFile,coverFile;
    @Override
    protected void findViewById() {
        setContentView(R.layout.activity_personal_modify);
        initialize();
    }
    @Override
    protected void initData() {


        // Needs TemDate to already hold a UserInfo; every later upload reuses this id.
        userId = TemDate.getInstance().getUserInfo().getId();





        // The cover crop writes to this path, and commit_cover reads the same path through a new
        // File, so the two strings must stay identical.
        coverFile = new File("/sdcard/DCIM/Camera/cover_img");//裁剪过后的临时文件

    }

    @Override
    protected void initUI() {

        TextView tvcenter = (TextView) findViewById(R.id.title_center_text);
        tvcenter.setText("个人资料");

        etnickname.setText(TemDate.getInstance().getUserInfo().getNickname());

        etsynopsis.setText(TemDate.getInstance().getUserInfo().getDescription());

        // A null or empty stored sex falls back to "男" (male) on screen.
        if(TemDate.getInstance().getUserInfo().getSex() != null && !TemDate.getInstance().getUserInfo().getSex().equals(""))
        {
            tvsex.setText(TemDate.getInstance().getUserInfo().getSex());
        }else
        {
            tvsex.setText("男");
        }
        // 性别状态与显示保持一致
        isMan = "男".equals(tvsex.getText().toString());

        // Previews start from the cached URLs, so an unchanged image keeps showing the server
        // copy.
        ImageLoadUtil.load_img_head(TemDate.getInstance().getImageUrl(),ivheadimg);
        ImageLoadUtil.load_img_big(TemDate.getInstance().personalUrl,ivcover);

        instance = this;

    }

    @Override
    protected void setListener() {
        ivcover.setOnClickListener(this);
        ivheadimg.setOnClickListener(this);
        btnsave.setOnClickListener(this);
        tvsex.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.iv_headimg:

                // flag is set before the picker starts so that result handling knows which image
                // is being edited.
                flag = MODIFY_HEAD;

                IMAGE_FILE_NAME = "a.jpg";
                IMAGE_SAVE_NAME = "tem_a.jpg";
               Intent intent1 = new Intent(PersonalModifyActivity.this, SelectSingelPictureActivity.class);

                // The decimal code 111 sends the picked path on to CutAvatarActivity in
                // onActivityResult.
                startActivityForResult(intent1, 111);
                break;
            case R.id.iv_cover:

                flag = MODIFY_COVER;

                Intent intent2 = new Intent(PersonalModifyActivity.this, SelectSingelPictureActivity.class);

                // Code 112 sends the picked file to the system crop for the cover.
                startActivityForResult(intent2, 112);


                break;
            case R.id.tv_sex:

                // Each tap flips between "男" and "女", keeping the label and isMan in step.
                isMan = !isMan;

                if(isMan)
                {
                    tvsex.setText("男");
                }else
                {
                    tvsex.setText("女");
                }

                break;
            case R.id.btn_save:
                nickname = etnickname.getText().toString() ;
                // Sex is taken from isMan rather than from the label, so only the two fixed
                // strings are ever sent.
                if(isMan)
                {
                    sex = "男";
                }else
                {
                    sex = "女";
                }
                synopsis = etsynopsis.getText().toString() ;


                commit_user_info();

                break;
            // These three cases are the buttons of the popup built in init_popwindow, which
            // registers this activity as their listener.
            case R.id.photograph_tv:
                choseHeadImageFromCameraCapture();
                pop_headimg.dismiss();
                break;
            case R.id.fromlocal_tv:
                choseHeadImageFromGallery();
                pop_headimg.dismiss();
                break;
            case R.id.cancel_tv:
                pop_headimg.dismiss();
                break;


        }

    }

    private void initialize() {
        ivheadimg = (ImageView)findViewById(R.id.iv_headimg);
        ivcover = (ImageView)findViewById(R.id.iv_cover);
        etnickname =(EditText)findViewById (R.id.et_nickname);
        tvsex = (TextView)findViewById(R.id.tv_sex);
        etsynopsis = (EditText)findViewById(R.id.et_synopsis);
        btnsave = (TextView)findViewById(R.id.btn_save);
    }


    /**
     * 从图库获取头像
     */
    private void choseHeadImageFromGallery() {
        Intent intentFromGallery = new Intent();
        // 设置文件类型
        intentFromGallery.setType("image/*");
        intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
        // The image MIME wildcard lets any image provider answer; the result comes back under
        // CODE_GALLERY_REQUEST (160).
        startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
    }


    /**
     * 相机获取头像
     */
    private void choseHeadImageFromCameraCapture() {
        Intent intentFromCapture = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
//         判断存储卡是否可以用，可用进行存储
        if (hasSdcard()) {
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(), IMAGE_FILE_NAME)));
        }
        startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
    }




    /**
     * 裁剪原始的图片
     */
    public void cropRawPhoto(Uri uri) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        // path records the file behind the URI; the crop result itself is read from coverFile.
        path = CommonUtil.getRealFilePath(PersonalModifyActivity.this,uri);

        intent.putExtra("crop", "true");
        //aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", output_X);
        intent.putExtra("outputY", output_Y);
        // With return-data false the crop is delivered as a file at EXTRA_OUTPUT instead of a
        // bitmap in the result intent.
        intent.putExtra("return-data", false);
        // Deleting the previous crop first means the file at this path exists again only after the
        // crop app writes a new one, which is what commit_cover checks for.
        coverFile.delete();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(coverFile));

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); 

        startActivityForResult(intent, CODE_RESULT_REQUEST);
    }




    /**
     * Shows saveFile in whichever preview flag selects and marks that image as changed; tempFile
     * and saveFile are assigned only in init_popwindow, so that must have run before this is
     * called.
     */
    private void setImageToHeadView() {

        MyLog.i("path = " + tempFile.getPath());

       ImageLoadUtil.clear();

        if(flag == MODIFY_HEAD)
        {
            isHead = true;
            ImageLoadUtil.load_img_head("file://" + saveFile.getPath(),ivheadimg);
        }else
        {
            isCover = true;
            ImageLoadUtil.load_img_big("file://" + saveFile.getPath(),ivcover);
        }


    }

    /**
     * Marks the avatar as changed and previews the fixed head_img path that commit_photo uploads.
     */
    public void setHeadImg()
    {
        isHead = true;
        ImageLoadUtil.load_img_head("/sdcard/DCIM/Camera/head_img",ivheadimg);



    }

    /**
     * Same for the cover, using coverFile, the file commit_cover uploads.
     */
    public void setCoverImg()
    {
        isCover = true;
        ImageLoadUtil.load_img_big("file://" + coverFile.getPath(),ivcover);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 结果码为成功时
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 111:

                    // The picker returns the chosen file path under this key; it goes to
                    // CutAvatarActivity as the "flag" extra.
                    String path = data.getStringExtra("intent_selected_picture");

                    Intent intent = new Intent(PersonalModifyActivity.this,CutAvatarActivity.class);
                    intent.putExtra("flag",path);
                    startActivityForResult(intent,113);


                    break;
                case 112:
                    String path2 = data.getStringExtra("intent_selected_picture");
                    // The crop writes to external storage, so without it the cover pick ends with
                    // a toast.
                    if (!hasSdcard()) {
                        ToastUtil.show(this,"没有SDCard!");
                    } else {
                        cropRawPhoto(Uri.fromFile(new File(path2)));
                    }
                    break;
                case 113://从头像编辑返回
                    // The avatar editor's output is read from the fixed head_img path, the same
                    // file commit_photo uploads.
                    ImageLoadUtil.load_img_head("file:///sdcard/DCIM/Camera/head_img",ivheadimg);
                    isHead = true;
                    break;
                case CODE_RESULT_REQUEST://裁剪封面返回


                    isCover = true;
                    ImageLoadUtil.load_img_big("file://" + coverFile.getPath(),ivcover);
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }

    }



    public static boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts; read-only or removed storage returns false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Toggles the bottom popup: a showing popup is dismissed; otherwise the temp and save files
     * are rebuilt from the current names and a new popup is shown, with this activity listening to
     * its three buttons.
     */
    private void init_popwindow() {


        if (pop_headimg != null && pop_headimg.isShowing()) {
            pop_headimg.dismiss();
        } else {


            tempFile = new File(Environment.getExternalStorageDirectory(),
                    IMAGE_FILE_NAME);

            saveFile = new File(Environment.getExternalStorageDirectory(),IMAGE_SAVE_NAME);


            View view = getLayoutInflater().inflate(
                    R.layout.pop_headimg, null);

            pop_headimg = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);



            pop_headimg.setOutsideTouchable(true);
            pop_headimg.setAnimationStyle(R.style.DialogButtom);
            pop_headimg.update();
            pop_headimg.showAtLocation(view, Gravity.BOTTOM, 0, 0);


            view.findViewById(R.id.photograph_tv).setOnClickListener(this);
            view.findViewById(R.id.fromlocal_tv).setOnClickListener(this);
            view.findViewById(R.id.cancel_tv).setOnClickListener(this);

        }
    }

    /**
     * Second step of saving: with no avatar change it goes straight to commit_cover; otherwise it
     * uploads head_img as a "headimg" object for userId, stores the returned URL in TemDate, then
     * calls commit_cover.
     */
    private void commit_photo() {

        RequestParams params = new RequestParams();
        if(!isHead)
        {
            commit_cover();
        }else {
            showDialog();
            File file = new File("/sdcard/DCIM/Camera/head_img");

            // A missing or zero-length file is skipped with a toast, and saving still goes on to
            // the cover.
            if(file.exists() && file.isFile() && file.length() > 0)
            {


                params.addBodyParameter("entity.objectType", "headimg");
                params.addBodyParameter("entity.objectId", userId);

                params.addBodyParameter("uploadedFile", file);

                showDialog();


                MyhttpClient.post(PersonalModifyActivity.this, UrlConfig.UPDATE_IMG, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        dismissDialog();
                        try {
                            String response_string = responseInfo.result;
                            MyLog.i("头像设置返回", response_string);

                            BaseModel<UserInfo> responseModel = new Gson().fromJson(response_string, new TypeToken<BaseModel<UserInfo>>() {
                            }.getType());
                            if (responseModel.isSuccess()) {
                                TemDate.getInstance().setImageUrl(responseModel.getImageUrl());

                                commit_cover();

                            } else {
                                // A refused upload stops the chain here; the screen stays open and
                                // the cover is not sent.
                                responseModel.showMsg(PersonalModifyActivity.this);
                            }
                        } catch (JsonSyntaxException e) {
                            // A malformed body is only logged; the dialog is already closed and
                            // the chain stops with no message.
                            MyLog.i("json解析错误", e.toString());
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        ToastUtil.show(PersonalModifyActivity.this,getResources().getString(R.string.network_error));
                        dismissDialog();
                    }
                });
            }else
            {
                ToastUtil.show(PersonalModifyActivity.this,"图片不存在");
                dismissDialog();
                commit_cover();
            }
        }
    }

    /**
     * Last step of saving: with no cover change it reports success and closes; otherwise it
     * uploads cover_img as a "personalimg" object, stores the returned URL as personalUrl,
     * refreshes the personal fragment and closes.
     */
    private void commit_cover() {
        RequestParams params = new RequestParams();

        File file = new File("/sdcard/DCIM/Camera/cover_img");

        if(!isCover)
        {
            ToastUtil.show(PersonalModifyActivity.this,"修改成功");
            baseFinish();
        }else
        {
            showDialog();


            // Same file check as for the avatar; if it fails the screen closes without sending the
            // cover.
            if(file.exists() && file.isFile() && file.length() > 0 )
            {


                params.addBodyParameter("entity.objectType", "personalimg");
                params.addBodyParameter("entity.objectId", userId);
                params.addBodyParameter("uploadedFile", file);

                showDialog();


                MyhttpClient.post(PersonalModifyActivity.this, UrlConfig.UPDATE_IMG, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        dismissDialog();
                        try {
                            String response_string = responseInfo.result;
                            MyLog.i("封面设置返回", response_string);

                            BaseModel<UserInfo> responseModel = new Gson().fromJson(response_string, new TypeToken<BaseModel<UserInfo>>() {
                            }.getType());
                            if (responseModel.isSuccess()) {
                                TemDate.getInstance().personalUrl = responseModel.getImageUrl();


                                ToastUtil.show(PersonalModifyActivity.this,"修改成功");
                                PersonalFragment.instance.updateUserinfo();
                                baseFinish();


                            } else {
                                responseModel.showMsg(PersonalModifyActivity.this);
                            }
                        } catch (JsonSyntaxException e) {
                            MyLog.i("json解析错误", e.toString());
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        ToastUtil.show(PersonalModifyActivity.this,getResources().getString(R.string.network_error));
                        dismissDialog();
                    }
                });
            }else
            {
                ToastUtil.show(PersonalModifyActivity.this,"图片不存在");
                baseFinish();
            }
        }
    }

    /**
     * First step of saving: posts nickname, sex and introduction, and on success copies them into
     * the cached UserInfo before the image uploads start.
     */
    private void commit_user_info()
    {

        HashMap<String, String> params = new HashMap<>();

        // An unchanged nickname is sent as an empty string; a changed one is length-checked first.
        if(!nickname.equals(TemDate.getInstance().getUserInfo().getNickname()))
        {
            // A 17-character nickname is rejected here and no request is sent; 16 is the longest
            // accepted.
            if(nickname.length() > 16)
            {
                ToastUtil.show(PersonalModifyActivity.this,getResources().getString(R.string.tip_nickname));
                return;
            }else
            {
                params.put("entity.nickname", nickname);
            }
        }else
        {
            params.put("entity.nickname", "");
        }

        params.put("entity.sex", sex);
        params.put("entity.introduce",synopsis);

        showDialog();
        MyhttpClient.post(PersonalModifyActivity.this, UrlConfig.UPDATE_USER_INFO, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                dismissDialog();
                try {
                    String response_string = responseInfo.result;
                    MyLog.i("个人设置返回", response_string);

                    BaseModel<UserInfo> responseModel = new Gson().fromJson(response_string, new TypeToken<BaseModel<UserInfo>>() {
                    }.getType());
                    if (responseModel.isSuccess()) {

                        // The cache is updated only after the server accepts, so a refused save
                        // keeps the old values.
                        TemDate.getInstance().getUserInfo().setNickname(nickname);
                        TemDate.getInstance().getUserInfo().setDescription(synopsis);
                        TemDate.getInstance().getUserInfo().setSex(sex);

                        commit_photo();

                    } else {
                        responseModel.showMsg(PersonalModifyActivity.this);
                    }
                } catch (JsonSyntaxException e) {
                    MyLog.i("json解析错误", e.toString());
                }


            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtil.show(PersonalModifyActivity.this,getResources().getString(R.string.network_error));
                dismissDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }

        // On leaving, the personal fragment, if still alive, reloads its user info so it reflects
        // any saved changes.
        if(PersonalFragment.instance != null)
        {
            PersonalFragment.instance.updateUserinfo();
        }
    }
}
