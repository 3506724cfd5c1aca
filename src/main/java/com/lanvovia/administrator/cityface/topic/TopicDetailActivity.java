/*
 * Shows one topic's detail screen and lets the viewer act on it according to how they relate to
 * the topic. send() loads the topic by the id from the starting intent and fills in the title,
 * creator, content, follower avatars and count. It then sets flag to creator, follower or
 * non-follower, and initFlagUI turns that into the action button's text and listener. The creator
 * edits the content through send_modify and may crop a new cover into coverFile; commit_photo
 * uploads it only after the content update succeeds. Other users toggle their subscription with
 * send_flow and send_cancel_flow, and each of these reloads the topic when it succeeds.
 */
package com.lanvovia.administrator.cityface.topic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseActivity;
import com.lanvovia.administrator.cityface.config.TemDate;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.model.BaseListModel;
import com.lanvovia.administrator.cityface.model.BaseModel;
import com.lanvovia.administrator.cityface.model.TopicDetail;
import com.lanvovia.administrator.cityface.model.UserInfo;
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

/**
 * Built through the BaseActivity hooks overridden below. initUI depends on id and imgUrl, which
 * initData sets, and initialize() depends on the layout that findViewById() sets first.
 */
public class TopicDetailActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * tvtopicdeatil shows the content and ettopicdeatil edits it; onClick and send_modify switch
     * which of the two is visible. btntopicdetail is the single action button, and its meaning
     * depends on flag.
     */
    private TextView tvcreater, tvtopicdeatil, btntopicdetail,tv_flowr_num;
    private EditText ettopicdeatil;
    /**
     * ivheadimg0 to ivheadimg4 are five follower avatar slots that send() fills in list order; the
     * creator's avatar and the edit icons sit beside them.
     */
    private ImageView ivheadimg0, ivheadimg1, ivheadimg2, ivheadimg3,
            ivheadimg4, ivcreaterheadimg, ivmodifyimg, ivmodifydetail,
            iv_topic_img;
    /**
     * ll_head is the avatar row, shown when the first avatar loads; tv_see_all appears with the
     * fifth avatar and opens the full follower list.
     */
    private View ll_head,tv_see_all;
    private PopupWindow pop_headimg;
    /**
     * id is the topic id sent with every request below; imgUrl is the cover shown before the
     * detail arrives; path holds the last picked or resolved image path.
     */
    private String path, id ,imgUrl;
    /**
     * coverFile is both the crop output and the upload source; tempFile is where the camera is
     * asked to write; saveFile is what setImageToHeadView displays.
     */
    private File tempFile, saveFile,coverFile;
    /**
     * Crop output size in pixels, passed to the crop intent as outputX and outputY; with aspectX
     * and aspectY both 1 the result is a 480x480 square.
     */
    private static int output_X = 480;
    private static int output_Y = 480;
    /**
     * isModify becomes true once a new cover has been cropped or displayed, and commit_photo reads
     * it to decide whether to upload coverFile at all.
     */
    private Boolean isCreater = true, isModify = false;
    /**
     * Holds one of the three constants below. send() chooses it and initFlagUI reads it; until the
     * first response arrives it stays at 0, which is CREATER.
     */
    private int flag = 0;
    private static final int CREATER = 0;
    private static final int CUSTOMER_FLOW = 1;
    private static final int CUSTOMER_NO_FLOW = 2;
    // 图片文件名
    private static final String IMAGE_FILE_NAME = "temp_head_image.jpg";
    private static final String IMAGE_SAVE_NAME = "temp_save1_image.jpg";
    // 请求码
    private static final int CODE_GALLERY_REQUEST = 0xa0;
    private static final int CODE_CAMERA_REQUEST = 0xa1;
    private static final int CODE_RESULT_REQUEST = 0xa2;

    @Override
    protected void findViewById() {
        // The layout must be set before initialize() looks up views; otherwise every findViewById
        // there returns null.
        setContentView(R.layout.activity_topic_detail);
        initialize();
    }

    @Override
    protected void initData() {
        // The image loader is initialised here, before initUI first uses it to show the cover.
        ImageLoadUtil.init_imageLoader(this);
        tempFile = new File(Environment.getExternalStorageDirectory(),
                IMAGE_FILE_NAME);
        saveFile = new File(Environment.getExternalStorageDirectory(),
                IMAGE_SAVE_NAME);
        // Both values come from the launching activity's extras; id is later sent under
        // "entity.id" or "subjectId".
        id = getIntent().getStringExtra("topic_id");
        imgUrl = getIntent().getStringExtra("topic_imgurl");
        // This is a fixed path rather than one under getExternalStorageDirectory. cropRawPhoto
        // deletes and refills it for each crop.
        coverFile = new File("/sdcard/DCIM/Camera/cover_img");
    }

    @Override
    protected void initUI() {
        // Shows the caller's cover right away, while send() fetches the rest behind a dialog.
        ImageLoadUtil.load_img_big(imgUrl, iv_topic_img);
        send();
    }

    @Override
    protected void setListener() {
        // btntopicdetail starts out routed to onClick, which saves edits. initFlagUI replaces that
        // listener for users who are not the creator.
        ivmodifyimg.setOnClickListener(this);
        ivmodifydetail.setOnClickListener(this);
        btntopicdetail.setOnClickListener(this);
        tv_see_all.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The last three cases come from popup items; init_popwindow registers this activity as
        // their click listener.
        switch (v.getId()) {
            case R.id.tv_see_all:
                Intent mintent = new Intent(this,FollowersListActivity.class);
                mintent.putExtra("topic_id",id);
                baseStartActivity(mintent);
                break;
            case R.id.iv_modify_img:
                Intent intent = new Intent(this,
                        SelectSingelPictureActivity.class);
                // The picker answers under code 112 and returns the chosen file path in the extra
                // "intent_selected_picture".
                startActivityForResult(intent, 112);
                break;
            case R.id.iv_modify_detail:
                // This enters edit mode. The edit text was already filled with the current content
                // by send().
                ettopicdeatil.setVisibility(View.VISIBLE);
                tvtopicdeatil.setVisibility(View.GONE);
                break;
            case R.id.btn_topic_detail:
                // This sends whatever the edit text holds. If edit mode was never opened, that is
                // the unchanged loaded content, so commit_photo still runs on success.
                send_modify(ettopicdeatil.getText().toString());
                break;
            case R.id.photograph_tv:
                // The popup is dismissed only after the chosen activity has been started.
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
            default:
                break;
        }
    }

    /**
     * Every lookup needs setContentView to have run first; tv_see_all and ll_head are kept as
     * plain Views because only their visibility changes.
     */
    private void initialize() {
        ivheadimg0 = (ImageView) findViewById(R.id.iv_headimg_0);
        ivheadimg1 = (ImageView) findViewById(R.id.iv_headimg_1);
        ivheadimg2 = (ImageView) findViewById(R.id.iv_headimg_2);
        ivheadimg3 = (ImageView) findViewById(R.id.iv_headimg_3);
        ivheadimg4 = (ImageView) findViewById(R.id.iv_headimg_4);
        ivcreaterheadimg = (ImageView) findViewById(R.id.iv_creater_headimg);
        tvcreater = (TextView) findViewById(R.id.tv_creater);
        ivmodifyimg = (ImageView) findViewById(R.id.iv_modify_img);
        ettopicdeatil = (EditText) findViewById(R.id.et_topic_deatil);
        tvtopicdeatil = (TextView) findViewById(R.id.tv_topic_deatil);
        ivmodifydetail = (ImageView) findViewById(R.id.iv_modify_detail);
        btntopicdetail = (TextView) findViewById(R.id.btn_topic_detail);
        iv_topic_img = (ImageView) findViewById(R.id.iv_topic_img);
        tv_flowr_num = (TextView) findViewById(R.id.tv_flowr_num);
        tv_see_all = findViewById(R.id.tv_see_all);
        ll_head = findViewById(R.id.ll_head);
    }

    /**
     * 从相册获取图片
     */
    private void choseHeadImageFromGallery() {
        Intent intentFromGallery = new Intent();
        intentFromGallery.setType("image/*"); // 设置文件类型
        intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
    }

    /**
     * 从相机获取图片
     */
    private void choseHeadImageFromCameraCapture() {
        Intent intentFromCapture = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可用，存储照片文件
        if (hasSdcard()) {
            // The capture target is the same external-storage path as tempFile. When storage is
            // not mounted no EXTRA_OUTPUT is set, and the camera app handles the output itself.
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(),
                            IMAGE_FILE_NAME)));
        }
        // The capture result is delivered under CODE_CAMERA_REQUEST.
        startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
    }

    /**
     * 裁剪原始的图片
     */

    public void cropRawPhoto(Uri uri) {
        // Starts the crop action on the given image URI.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // This overwrites path with the file path that CommonUtil resolves from the URI.
        path = CommonUtil.getRealFilePath(this, uri);

        // 设置裁剪
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", output_X);
        intent.putExtra("outputY", output_Y);
        // Because return-data is false, the cropped image is not carried in the result intent, so
        // the CODE_RESULT_REQUEST case reads coverFile instead of data.
        intent.putExtra("return-data", false);
        // Removing the previous crop first means the exists and length check in commit_photo only
        // passes if this crop wrote a new file.
        coverFile.delete();
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(coverFile));
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString()); // 在这里返回image的格式

        // The crop result is handled in onActivityResult under CODE_RESULT_REQUEST.
        startActivityForResult(intent, CODE_RESULT_REQUEST);
    }

    /**
     * 将保存的图片显示到话题图片
     */
    private void setImageToHeadView() {
        MyLog.i("path = " + tempFile.getPath());
        ImageLoadUtil.clear();
        ImageLoadUtil.load_img_head_small("file://"
                + saveFile.getPath(), iv_topic_img);
        // Marking the cover as modified makes the next successful save upload coverFile.
        isModify = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result returns before super is called and leaves isModify unchanged, so an
        // earlier cropped cover still counts.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // Any request code other than the two cases below goes straight to super.
        switch (requestCode) {
            // 如果是直接从相册获取
            case 112:
                // 获取选中图片路径
                path = data
                        .getStringExtra("intent_selected_picture");
                // 裁剪图片
                if (hasSdcard()) {
                    cropRawPhoto(Uri.fromFile(new File(path)));
                } else {
                    ToastUtil.show(this, "没有SDCard!");
                }
                break;
            // 取得裁剪后的图片
            case CODE_RESULT_REQUEST:
                isModify = true;
                ImageLoadUtil.load_img_big("file://" + coverFile.getPath(), iv_topic_img);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 检查设备是否存在SDCard的工具方法
     */

    public static boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts as available, so a card mounted read-only makes this return
        // false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // 有存储的SDCard
            return true;
        } else {
            return false;
        }
    }

    /**
     * Acts as a toggle: a showing popup is dismissed, and otherwise a new PopupWindow is built,
     * shown at the bottom and wired up. Outside touches can close it.
     */
    private void init_popwindow() {
        if (pop_headimg != null && pop_headimg.isShowing()) {
            pop_headimg.dismiss();
        } else {
            View view = getLayoutInflater().inflate(R.layout.pop_headimg, null);
            pop_headimg = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            pop_headimg.setOutsideTouchable(true);
            pop_headimg.setAnimationStyle(R.style.DialogButtom);
            pop_headimg.update();
            pop_headimg.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            view.findViewById(R.id.photograph_tv).setOnClickListener(this);
            view.findViewById(R.id.fromlocal_tv).setOnClickListener(this);
            view.findViewById(R.id.cancel_tv).setOnClickListener(this);
        }
    }

    private void send() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The detail request carries only the topic id; showDialog here is paired with
        // dismissDialog in both callbacks.
        params.put("entity.id", id);
        showDialog();
        MyhttpClient.post(this, UrlConfig.SERCH_TOPIC_INFO, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        // The dialog is dismissed before parsing, so it also closes when the JSON
                        // is malformed.
                        dismissDialog();
                        try {
                            String str = response.result;
                            MyLog.i("话题详情返回", str);
                            Gson gson = new Gson();
                            BaseListModel<TopicDetail> mbasemodel = gson
                                    .fromJson(str,
                                            new TypeToken<BaseListModel<TopicDetail>>() {
                                            }.getType());
                            if (mbasemodel.isSuccess()) {
                                // Only the first item in data is used, and an empty list leaves
                                // the screen as it was.
                                if (mbasemodel.getData().size() > 0) {
                                    TopicDetail mTopicDetail = mbasemodel
                                            .getData().get(0);
                                    ((TextView) findViewById(R.id.title_center_text))
                                            .setText(mTopicDetail.getTitle());
                                    // Only the first five followers get an avatar and the rest are
                                    // ignored. The first avatar also reveals the avatar row. A
                                    // reload after (un)following starts from none shown.
                                    for (View v : new View[]{ll_head, tv_see_all, ivheadimg0,
                                            ivheadimg1, ivheadimg2, ivheadimg3, ivheadimg4}) {
                                        v.setVisibility(View.GONE);
                                    }
                                    // For example, three followers fill ivheadimg0 to ivheadimg2
                                    // and show ll_head, while tv_see_all stays hidden; seven
                                    // followers fill all five slots and show tv_see_all.
                                    for (int i = 0; i < mTopicDetail
                                            .getFollowCustomerImg().size(); i++) {
                                        switch (i) {
                                            case 0:
                                                ImageLoadUtil.load_img_head_small(
                                                        mTopicDetail
                                                                .getFollowCustomerImg()
                                                                .get(0).getFollowCustomerImgUrl(),
                                                        ivheadimg0);
                                                ivheadimg0
                                                        .setVisibility(View.VISIBLE);
                                                ll_head
                                                        .setVisibility(View.VISIBLE);
                                                break;
                                            case 1:
                                                ImageLoadUtil.load_img_head_small(
                                                        mTopicDetail
                                                                .getFollowCustomerImg()
                                                                .get(1).getFollowCustomerImgUrl(),
                                                        ivheadimg1);
                                                ivheadimg1
                                                        .setVisibility(View.VISIBLE);
                                                break;
                                            case 2:
                                                ImageLoadUtil.load_img_head_small(
                                                        mTopicDetail
                                                                .getFollowCustomerImg()
                                                                .get(2).getFollowCustomerImgUrl(),
                                                        ivheadimg2);
                                                ivheadimg2
                                                        .setVisibility(View.VISIBLE);
                                                break;
                                            case 3:
                                                ImageLoadUtil.load_img_head_small(
                                                        mTopicDetail
                                                                .getFollowCustomerImg()
                                                                .get(3).getFollowCustomerImgUrl(),
                                                        ivheadimg3);
                                                ivheadimg3
                                                        .setVisibility(View.VISIBLE);
                                                break;
                                            case 4:
                                                ImageLoadUtil.load_img_head_small(
                                                        mTopicDetail
                                                                .getFollowCustomerImg()
                                                                .get(4).getFollowCustomerImgUrl(),
                                                        ivheadimg4);
                                                ivheadimg4
                                                        .setVisibility(View.VISIBLE);
                                                tv_see_all
                                                        .setVisibility(View.VISIBLE);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    // For example, a follow count of 12 shows "12人订阅", and a count
                                    // of 0 shows "暂无订阅者".
                                    if (mTopicDetail.getFollowTimes() > 0) {
                                        tv_flowr_num.setText(mTopicDetail.getFollowTimes() + "人订阅");
                                    }else {
                                        tv_flowr_num.setText("暂无订阅者");
                                    }
                                    tvcreater
                                            .setText(mTopicDetail
                                                    .getCreateCustomer());
                                    ImageLoadUtil.load_img_head(mTopicDetail.getCustomerImgUrl(), ivcreaterheadimg);
                                    tvtopicdeatil
                                            .setText(mTopicDetail.getContent());
                                    // The edit text is filled with the same content, so edit mode
                                    // starts from the saved text.
                                    ettopicdeatil
                                            .setText(mTopicDetail.getContent());
                                    // The current user's id is checked against the creator id
                                    // first, so a creator is never classed as a follower.
                                    // Otherwise an isFollow of 0 means not subscribed, and any
                                    // other value means subscribed.
                                    if (TemDate.getInstance().getUserInfo()
                                            .getId()
                                            .equals(mTopicDetail
                                                    .getCreateCustomerId())) {
                                        flag = CREATER;
                                    } else if (mTopicDetail.getIsFollow() == 0) {
                                        flag = CUSTOMER_NO_FLOW;
                                    } else {
                                        flag = CUSTOMER_FLOW;
                                    }
                                    // "".equals returns false when subjecterType is null or
                                    // non-empty. In those cases initFlagUI does not run, and the
                                    // button's visibility, text and listener are not set here.
                                    if ("".equals(mTopicDetail.subjecterType)) {
                                        initFlagUI();
                                    }
                                }
                            } else {
                                // A response that is not successful shows the server's message
                                // through showMsg.
                                mbasemodel.showMsg(TopicDetailActivity.this);
                            }
                        } catch (JsonSyntaxException e) {
                            MyLog.i("json解析错误", e.toString());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On network failure the user sees a toast, the dialog closes, and the
                        // screen keeps its current content.
                        ToastUtil.show(TopicDetailActivity.this, getResources()
                                .getString(R.string.network_error));
                        dismissDialog();
                    }
                });
    }

    private void send_modify(String str) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("entity.id", id);
        // The update sends the topic id together with the full new content.
        params.put("entity.content", str);
        showDialog();
        MyhttpClient.post(this, UrlConfig.UPDATE_TOPIC, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        dismissDialog();
                        try {
                            String str = response.result;
                            MyLog.i("话题修改返回", str);
                            Gson gson = new Gson();
                            BaseModel<Object> mbasemodel = gson
                                    .fromJson(str,
                                            new TypeToken<BaseModel<Object>>() {
                                            }.getType());
                            if (mbasemodel.isSuccess()) {
                                // On success the shown text is copied from the edit text and the
                                // screen returns to read mode. commit_photo runs only after this,
                                // so a failed content update never uploads the cover.
                                tvtopicdeatil.setText(ettopicdeatil.getText()
                                        .toString());
                                ettopicdeatil.setVisibility(View.GONE);
                                tvtopicdeatil.setVisibility(View.VISIBLE);
                                commit_photo();
                            } else {
                                mbasemodel.showMsg(TopicDetailActivity.this);
                            }
                        } catch (JsonSyntaxException e) {
                            MyLog.i("json解析错误", e.toString());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtil.show(TopicDetailActivity.this, getResources()
                                .getString(R.string.network_error));
                        dismissDialog();
                    }
                });
    }

    /**
     * Called only after a successful content update. Without a new cover it just reports success;
     * otherwise it uploads coverFile and closes the screen when the upload succeeds.
     */
    private void commit_photo() {
        RequestParams params = new RequestParams();
        /** 设置参数 */
        if(!isModify)
        {
            ToastUtil.show(this, "修改成功");
        }else {
            // The file must exist and be non-empty. A crop that returned without writing output
            // leads to the "图片不存在" toast instead of an upload.
            if (coverFile.exists() && coverFile.length() > 0) {
                // The cover is posted to UPLOAD_HEADIMG under object type "topicimg" with the
                // topic id as objectId, and the file goes in the uploadedFile body part.
                params.addBodyParameter("entity.objectType", "topicimg");
                params.addBodyParameter("entity.objectId", id);
                params.addBodyParameter("uploadedFile", coverFile);
                showDialog();
                MyhttpClient.post(this, UrlConfig.UPLOAD_HEADIMG, params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> response) {
                                dismissDialog();
                                try {
                                    String str = response.result;
                                    MyLog.i("话题封面设置返回", str);
                                    Gson gson = new Gson();
                                    // Only isSuccess is read from the parsed BaseModel<UserInfo>.
                                    BaseModel<UserInfo> baseeModel = gson
                                            .fromJson(str,
                                                    new TypeToken<BaseModel<UserInfo>>() {
                                                    }.getType());
                                    if (baseeModel.isSuccess()) {
                                        ToastUtil.show(
                                                TopicDetailActivity.this, "修改成功");
                                        // The screen closes only after a cover upload succeeds; a
                                        // save without a new cover keeps the user here.
                                        finish();
                                    } else {
                                        baseeModel
                                                .showMsg(TopicDetailActivity.this);
                                    }
                                } catch (JsonSyntaxException e) {
                                    MyLog.i("json解析错误", e.toString());
                                }

                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                ToastUtil.show(TopicDetailActivity.this, getResources()
                                        .getString(R.string.network_error));
                                dismissDialog();
                            }
                        });
            }else
                ToastUtil.show(this, "图片不存在");
        }
    }

    private void initFlagUI() {
        // The button is shown for every flag, and only the cases below set its text and listener.
        btntopicdetail.setVisibility(View.VISIBLE);
        switch (flag) {
            // The creator keeps the onClick listener from setListener, so the button saves edits
            // through send_modify, and both edit icons become visible.
            case CREATER:
                ivmodifydetail.setVisibility(View.VISIBLE);
                ivmodifyimg.setVisibility(View.VISIBLE);
                btntopicdetail.setText("保存修改");
                break;
            case CUSTOMER_FLOW:
                btntopicdetail.setText("取消订阅");
                // The pressed background marks the subscribed state, and send_cancel_flow restores
                // the normal background.
                btntopicdetail.setBackgroundResource(R.drawable.buttun_m_pressed);
                btntopicdetail.setOnClickListener(onclickCancelFlow);
                break;
            case CUSTOMER_NO_FLOW:
                btntopicdetail.setText("订阅");
                btntopicdetail.setOnClickListener(onclickFlow);
                break;
            default:
                break;
        }

    }

    /**
     * The listeners are held in fields so that initFlagUI, send_flow and send_cancel_flow can swap
     * the same instances onto the button.
     */
    private View.OnClickListener onclickFlow = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            send_flow();
        }
    };
    private View.OnClickListener onclickCancelFlow = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            send_cancel_flow();
        }
    };
    private View.OnClickListener onclickModify = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    private void send_flow() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Subscription requests key the topic as "subjectId" rather than "entity.id".
        params.put("subjectId", id);
        showDialog();
        MyhttpClient.post(this, UrlConfig.FLOW_SUBJECT, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        dismissDialog();
                        try {
                            String str = response.result;
                            MyLog.i("话题详情返回", str);
                            Gson gson = new Gson();
                            BaseModel<Object> basemodel = gson
                                    .fromJson(str,
                                            new TypeToken<BaseModel<Object>>() {
                                            }.getType());
                            if (basemodel.isSuccess()) {
                                ToastUtil.show(TopicDetailActivity.this, "订阅成功");
                                // The button switches to the unsubscribe state at once, and send()
                                // then reloads the follower avatars and count, clearing stale
                                // slots before refilling them.
                                btntopicdetail.setText("取消订阅");
                                btntopicdetail
                                        .setOnClickListener(onclickCancelFlow);
                                btntopicdetail
                                        .setBackgroundResource(R.drawable.buttun_m_pressed);
                                send();
                            } else {
                                basemodel.showMsg(TopicDetailActivity.this);
                            }
                        } catch (JsonSyntaxException e) {
                            MyLog.i("json解析错误", e.toString());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtil.show(TopicDetailActivity.this, getResources()
                                .getString(R.string.network_error));
                        dismissDialog();
                    }
                });

    }

    private void send_cancel_flow() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("subjectId", id);
        showDialog();
        MyhttpClient.post(this, UrlConfig.FLOW_CANCEL_SUBJECT, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        dismissDialog();
                        try {
                            String str = response.result;
                            MyLog.i("取消订阅返回", str);
                            Gson gson = new Gson();
                            BaseModel<Object> basemodel = gson
                                    .fromJson(str,
                                            new TypeToken<BaseModel<Object>>() {
                                            }.getType());
                            if (basemodel.isSuccess()) {
                                ToastUtil.show(TopicDetailActivity.this, "取消成功");
                                // This mirrors send_flow: the button returns to the subscribe
                                // state with the normal background, and send() refreshes the
                                // avatars and count.
                                btntopicdetail.setText("订阅");
                                btntopicdetail
                                        .setOnClickListener(onclickFlow);
                                btntopicdetail
                                        .setBackgroundResource(R.drawable.buttun_m_normal);
                                send();
                            } else {
                                basemodel.showMsg(TopicDetailActivity.this);
                            }
                        } catch (JsonSyntaxException e) {
                            MyLog.i("json解析错误", e.toString());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtil.show(TopicDetailActivity.this, getResources()
                                .getString(R.string.network_error));
                        dismissDialog();
                    }
                });

    }
}
