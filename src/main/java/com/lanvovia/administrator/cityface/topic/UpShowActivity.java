/*
 * Lets a user write a post for a topic, attach up to nine pictures, send the text, and then upload
 * each picture in turn. selectedPicture backs the grid through ImageAdapter and keeps the add tile
 * as its last entry, so the picture count is its size minus one. The picker result, the delete
 * buttons and the upload loop all rely on that. Submitting first creates the article, and only the
 * articleId it returns lets send_upload attach pictures, one request at a time, with num tracking
 * the next index until the list is done and the screen closes.
 */
package com.lanvovia.administrator.cityface.topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseActivity;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.model.BaseModel;
import com.lanvovia.administrator.cityface.utils.CompressorUtils;
import com.lanvovia.administrator.cityface.utils.ImageLoadUtil;
import com.lanvovia.administrator.cityface.utils.LocalDisplay;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/*
话题 发帖
 */
public class UpShowActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static handle to the most recently created instance, assigned in onCreate and cleared when
     * that instance is destroyed.
     */
    public static UpShowActivity instance;
    /**
     * Number of pictures the picker may return. It is reset to 9 for the first pick and set to the
     * remaining free slots before each later pick; being static, it can be read without holding
     * this activity.
     */
    public static int max_num = 9;
    public GridView img_gv;
    public BaseAdapter adapter;
    ArrayList<String> selectedPicture;
    /**
     * Index of the last tapped grid cell, written on every tap.
     */
    static int position;
    //上传哼图片地址
    private String upload = "drawable://" + R.mipmap.add_picture;
    private EditText et_content;
    /**
     * Topic id from the launching intent, sent as subjectId.
     */
    private String id;
    private TextView submit_btn;
    /**
     * Index in selectedPicture of the next picture to upload; reset to 0 once the article is
     * created.
     */
    private int num;
    /**
     * Article id returned by the create call; every picture upload is attached to it as
     * entity.objectId.
     */
    private String articleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears only when the handle still points here, so a newer instance's handle survives an
        // older one's destruction.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void initData() {
        id = getIntent().getStringExtra("topic_id");
        // With flag set, the picker opens at once with all nine slots free.
        if (getIntent().getBooleanExtra("flag", false)) {
            Intent intent = new Intent(this, SelectPictureActivity.class);
            max_num = 9;
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void findViewById() {
        setContentView(R.layout.activity_upshow);
        img_gv = (GridView) findViewById(R.id.img_gv);
        // Starts with just the add tile, so the grid shows one cell.
        selectedPicture = new ArrayList<>();
        selectedPicture.add(upload);
        adapter = new ImageAdapter();
        img_gv.setAdapter(adapter);
        et_content = (EditText) findViewById(R.id.et_content);
        submit_btn = (TextView) findViewById(R.id.btn_submit);
    }

    @Override
    protected void initUI() {
        //发表
        submit_btn.setOnClickListener(this);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.layout_back).setOnClickListener(this);
        img_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // sz is the add tile's index; taps on picture cells before it do nothing.
                int sz = selectedPicture.size() - 1;
                UpShowActivity.position = position;
                if (position < sz)
                    return;
                Intent intent = new Intent(UpShowActivity.this, SelectPictureActivity.class);
                // Free slots left, since size counts the tile: with 3 pictures size is 4 and 10 -
                // 4 gives 6; with none it gives 9.
                max_num = 10 - selectedPicture.size();
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                baseFinish();
                break;
            case R.id.btn_submit:
                String content=et_content.getText().toString();
                send(content);
                break;
        }
    }

    private void setImageUrls(ArrayList<String> pictureList) {
        // Drops the add tile first so new pictures land before it, then re-adds it at the end to
        // keep it last.
        selectedPicture.remove(selectedPicture.size() - 1);
        for (int i = 0; i < pictureList.size(); i++) {
            selectedPicture.add(getImgurl(pictureList.get(i)));
            MyLog.i("===",getImgurl(pictureList.get(i)));
        }
        selectedPicture.add(upload);
        adapter.notifyDataSetChanged();
    }

    private String getImgurl(String url) {
        return "file://" + url.replace("[", "").replace("]", "");
    }
    /**
     * Creates the article first with the text and topic id; pictures can only be uploaded after
     * the server returns its articleId.
     */
    private void send( String content) {
        HashMap<String, String> params = new HashMap<>();

        params.put("entity.content", content);
        params.put("subjectId", id);


        // The dialog stays up across the whole create-and-upload chain and is dismissed only on
        // the final outcome or an error.
        showDialog();

        MyhttpClient.post(this, UrlConfig.ADD_ARTICLE_USER, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String responString = responseInfo.result;
                    MyLog.i("文章发表返回", responString);
                    BaseModel<Object> responseModel = new Gson().fromJson(responString, new TypeToken<BaseModel<Object>>() {
                    }.getType());
                    if (responseModel.isSuccess()) {
                        num = 0;
                        articleId = responseModel.articleId;
                        // Starts the upload chain before set_progress runs; with no pictures,
                        // send_upload finishes the screen right away.
                        send_upload();
                        set_progress("上传中");
                    } else {
                        // Server refusal: its message is shown and no uploads happen.
                        responseModel.showMsg(UpShowActivity.this);
                        dismissDialog();
                    }

                } catch (JsonSyntaxException e) {
                    MyLog.i("json解析错误", e.toString());
                    ToastUtil.show(UpShowActivity.this, getResources().getString(R.string.network_error));
                    dismissDialog();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtil.show(UpShowActivity.this, getResources().getString(R.string.network_error));
                dismissDialog();
            }
        });


    }

    /**
     * Uploads one picture per call and calls itself again from the success callback, so requests
     * run strictly in order. When num reaches size minus one, the tile's index, every picture is
     * done: the dialog closes, the list screen is scrolled to top if still open, and this screen
     * finishes. A missing or empty file, a refusal or a network failure stops the chain without
     * retrying.
     */
    private void send_upload() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("entity.objectType", "article");
        params.addBodyParameter("entity.objectId", articleId);
        if (num >= selectedPicture.size() - 1) {
            dismissDialog();
            ToastUtil.show(UpShowActivity.this, "发表成功");
            if(ContentListActivity.instance!=null&&!ContentListActivity.instance.isFinishing()){
                ContentListActivity.instance.listviewToTop();
            }
            baseFinish();
        } else {
            File file = new File(selectedPicture.get(num).replace("file://", ""));
            MyLog.i(selectedPicture.get(num));
//            注意有可能文件不存在 程序奔溃
            if (file.exists() && file.length()>0) {
                // Sends what CompressorUtils.getCompressorFile returns for the picture rather than
                // the picture file itself.
                params.addBodyParameter("uploadedFile", CompressorUtils.getCompressorFile(file));

                // Advanced before the request is sent, so the recursive call from onSuccess picks
                // the next picture.
                num++;
                MyhttpClient.post(UpShowActivity.this, UrlConfig.UPLOAD_HEADIMG, params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onLoading(long total, long current, boolean isUploading) {
                                super.onLoading(total, current, isUploading);
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                try {
                                    String responString = responseInfo.result;
                                    MyLog.i("文章图片上传返回", responString);
                                    BaseModel<Object> responseModel = new Gson().fromJson(responString, new TypeToken<BaseModel<Object>>() {
                                    }.getType());

                                    if (responseModel.isSuccess()) {
                                        send_upload();
                                    } else {
                                        responseModel.showMsg(UpShowActivity.this);
                                        dismissDialog();
                                    }

                                } catch (JsonSyntaxException e) {
                                    MyLog.i("json解析错误", e.toString());
                                    ToastUtil.show(UpShowActivity.this, getResources().getString(R.string.network_error));
                                    dismissDialog();
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                ToastUtil.show(UpShowActivity.this, getResources().getString(R.string.network_error));
                                dismissDialog();
                            }
                        });
            } else {
                ToastUtil.show(UpShowActivity.this, "图片不存在");
                dismissDialog();
            }
        }
    }

    /**
     * 将指定路径的文件读取为byte数组
     */
    public static byte[] File2byte(String filePath) {
        // Stays null, and null is returned, when the file can't be opened or read.
        byte[] buffer = null;
        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Copies in 1024-byte chunks until read returns -1 at end of file.
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks leave the grid unchanged; the request code is not checked, so both
        // picker launches share this path.
        if (resultCode == RESULT_OK) {
            ArrayList<String> pictureList = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
            setImageUrls(pictureList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows one cell per selectedPicture entry, the last being the add tile without a delete
     * button.
     */
    public class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return selectedPicture.size();
        }

        @Override
        public Object getItem(int position) {
            // No item object is exposed; getView reads selectedPicture by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder mHolder;
            if (convertView == null) {
                mHolder = new Holder();
                convertView = getLayoutInflater().inflate(R.layout.item_grid_image, null);
                mHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
                mHolder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
                convertView.setTag(mHolder);
                mHolder.iv_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is refreshed on every getView, so it matches the cell's current
                        // index; the tile's button is hidden, so the tile is never removed this
                        // way.
                        int positin = (int) v.getTag();
                        selectedPicture.remove(positin);
                        notifyDataSetChanged();
                    }
                });
            } else {
                mHolder = (Holder) convertView.getTag();
            }
            // 复用的视图也要更新删除按钮对应的位置
            mHolder.iv_del.setTag(position);
            // Every cell is a fixed 100dp square, with the image cropped to fill it.
            mHolder.imageView.setLayoutParams(new LinearLayout.LayoutParams(LocalDisplay.dp2px(100), LocalDisplay.dp2px(100)));
            mHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoadUtil.load_img_big(selectedPicture.get(position), mHolder.imageView);
            if (position == selectedPicture.size() - 1) {
                //添加图片
                mHolder.iv_del.setVisibility(View.GONE);
            } else {
                mHolder.iv_del.setVisibility(View.VISIBLE);
            }

            // Index 9 is only reached when nine pictures plus the add tile are present. Hiding it
            // keeps the grid at nine pictures; a recycled view shows again at other indexes.
            if (position == 9) {
                convertView.setVisibility(View.INVISIBLE);
            } else {
                convertView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        public class Holder {
            public ImageView imageView, iv_del;
        }

    }


}
