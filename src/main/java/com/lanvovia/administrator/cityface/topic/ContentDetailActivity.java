/*
 * Shows one published post, passed in through the intent extra "key", together with its comment
 * list, praise count and the avatars of up to four praisers, and lets the user comment, delete a
 * comment, praise or unpraise, share, and delete their own post. initUI reads both the views bound
 * by initialize and the post from initData, so it needs both to have run first. Every server
 * action follows the same pattern: show the progress dialog, post form parameters through
 * MyhttpClient, dismiss the dialog in both callbacks, parse the body with Gson, and on success
 * patch mContent and the views locally rather than reloading. The state these methods share is
 * mContent, listComment (which backs the adapter) and the pending deletion index position.
 */
package com.lanvovia.administrator.cityface.topic;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseActivity;
import com.lanvovia.administrator.cityface.config.TemDate;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.model.BaseListModel;
import com.lanvovia.administrator.cityface.model.BaseModel;
import com.lanvovia.administrator.cityface.model.Comment;
import com.lanvovia.administrator.cityface.model.Content;
import com.lanvovia.administrator.cityface.model.ImageUrl;
import com.lanvovia.administrator.cityface.model.Praiselmg;
import com.lanvovia.administrator.cityface.ui.DialogDelComment;
import com.lanvovia.administrator.cityface.ui.DialogShare;
import com.lanvovia.administrator.cityface.utils.ImageLoadUtil;
import com.lanvovia.administrator.cityface.utils.MyLog;
import com.lanvovia.administrator.cityface.utils.MyhttpClient;
import com.lanvovia.administrator.cityface.utils.ToastUtil;
import com.lanvovia.administrator.cityface.view.NoScrollListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * One onClick handles clicks from several views by their id, including the report view that
 * belongs to the share dialog.
 */
public class ContentDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivmore;
    private ImageView ivheadimg;
    private TextView tvnickname;
    private TextView tvcreattime;
    private ImageView ivcontent;
    private TextView tvconetent;
    private TextView tvcomentnum;
    private TextView tvprisenum;
    private EditText etcomment;
    private NoScrollListView llcomment;
    private TextView tvsend;
    private View ll_prise;
    private ArrayList<Comment> listComment;
    private CommentAdapter adapter;
    private DialogDelComment mDialogDelComment;
    private View iv_prise;
    public static ContentDetailActivity instance;
    private TextView tv_picture;
    private Content mContent;
    /**
     * Four fixed avatar slots for praisers, filled or hidden by updatePriseHeadimg.
     */
    private ImageView iv_headimg_0, iv_headimg_1, iv_headimg_2, iv_headimg_3;

    @Override
    protected void findViewById() {
        // The layout must be set before initialize, because findViewById returns null until the
        // views exist.
        setContentView(R.layout.activity_content_detail);
        initialize();
    }

    @Override
    protected void initData() {
        // Every later method dereferences mContent, so if the "key" extra is absent
        // getParcelableExtra returns null and initUI throws a NullPointerException.
        mContent = getIntent().getParcelableExtra("key");
        listComment = new ArrayList<Comment>();
        adapter = new CommentAdapter();
        // One dialog is built here and reused for every comment row; its delete listener is
        // replaced on each row tap.
        mDialogDelComment = new DialogDelComment(this);
        // Static reference to the latest instance, set when data is initialised and cleared when
        // that instance is destroyed.
        instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check keeps an older instance's destruction from clearing a reference that
        // a newer instance has already set.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void initUI() {
        ((TextView) findViewById(R.id.title_center_text)).setText("动态详情");
        ImageLoadUtil.load_img_head_small(mContent.getHeadImgUrl(), ivheadimg);
        tvprisenum.setText(String.valueOf(mContent.getPraiseTimes()));
        tvcomentnum.setText(String.valueOf(mContent.getCommentTimes()));
        tvconetent.setText(mContent.getContent());
        tvnickname.setText(mContent.getNickname());
        tvcreattime.setText(mContent.getPublishTime());
        // The icon is selected only when the flag equals exactly 1, while the count text below is
        // selected for any nonzero value, so a flag of 2 selects the text but not the icon.
        if (mContent.getPraiseAndShare() == 1) {
            iv_prise.setSelected(true);
        } else {
            iv_prise.setSelected(false);
        }
        ivcontent.setFocusable(true);
        llcomment.setAdapter(adapter);
        if (mContent.getPraiseAndShare() != 0) {
            tvprisenum.setSelected(true);
        } else {
            tvprisenum.setSelected(false);
        }
        // The share dialog gets the post text, and its report view is relabelled as delete when
        // the post belongs to the current user.
        mDialogShare = new DialogShare(this, mContent.getContent(), null);
        if (mContent.getIsMy()) {
            // Only the own-post branch forces the view visible; otherwise it keeps whatever
            // visibility the dialog gives it.
            mDialogShare.tv_report.setVisibility(View.VISIBLE);
            mDialogShare.tv_report.setText("删除");
        } else {
            mDialogShare.tv_report.setText("举报");
        }
        // Routing the dialog's view to this activity lets the R.id.tv_report case in onClick
        // handle it.
        mDialogShare.tv_report.setOnClickListener(this);
        // Besides filling the list, a successful comment load is what shows the post image, the
        // picture counter and the praiser avatars.
        send_get_comment();
    }

    @Override
    protected void setListener() {
        tvsend.setOnClickListener(this);
        ll_prise.setOnClickListener(this);
        ivmore.setOnClickListener(this);
        ivheadimg.setOnClickListener(this);
        ivcontent.setOnClickListener(this);
        // The tapped row's index is stored as a tag on the dialog's delete view, and a fresh
        // listener is set each time, so the last row tapped is the one deleted.
        llcomment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDialogDelComment.show();
                mDialogDelComment.tv_del.setTag(position);
                mDialogDelComment.tv_del.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mDialogDelComment.dismiss();
                        // The tag holds the Integer boxed by setTag, and copying it into the field
                        // lets the asynchronous success callback of send_del_comment know which
                        // entry to remove.
                        ContentDetailActivity.this.position = (Integer) v.getTag();
                        send_del_comment(listComment.get(ContentDetailActivity.this.position).getId());
                    }
                });
            }
        });
    }

    DialogShare mDialogShare;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_more:
                //点击分享按钮
                mDialogShare.show();
                break;
            case R.id.iv_headimg:
                //点击头像
                Intent i1 = new Intent(this, UserContentActivity.class);
                i1.putExtra("uid", mContent.getCustomerId());
                baseStartActivity(i1);
                break;
            case R.id.iv_content:
                //点击内容图片
                startImagePagerActivity(0, mContent);
                break;
            // This listener is attached only after the comment list loads successfully, so before
            // that a tap on the praise list does nothing.
            case R.id.ll_prise_list:
                //点击点赞列表
                Intent i = new Intent(this, PriserListActivity.class);
                i.putExtra("topic_id", mContent.getId());
                baseStartActivity(i);
                break;
            case R.id.ll_prise:
                //点赞
                send_prise(mContent.getId());
                break;
            case R.id.tv_send:
                //发表评论
                send(etcomment.getText().toString());
                break;
            // The label reads as report for other users' posts, but only the user's own post sends
            // a delete request; for any other post this case does nothing.
            case R.id.tv_report:
                //删除文章
                if (mContent.getIsMy()) {
                    send_del(mContent.getId());
                }
                break;
        }
    }

    /**
     * Copies the image URLs in list order into an array and passes it with the start index; the
     * two extra key strings must match the ones ImagePagerActivity reads.
     */
    private void startImagePagerActivity(int position, Content mContent) {
        String[] imageUrls = new String[mContent.getImages().size()];
        for (int i = 0; i < mContent.getImages().size(); i++) {
            imageUrls[i] = mContent.getImages().get(i).imageUrl;
        }
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("com.nostra13.example.universalimageloader.IMAGES", imageUrls);
        intent.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", position);
        startActivity(intent);
    }

    /**
     * Binds every view field; the lookups depend on setContentView having run first.
     */
    private void initialize() {
        ivmore = (ImageView) findViewById(R.id.iv_more);
        ivheadimg = (ImageView) findViewById(R.id.iv_headimg);
        tvnickname = (TextView) findViewById(R.id.tv_nickname);
        tvcreattime = (TextView) findViewById(R.id.tv_creat_time);
        ivcontent = (ImageView) findViewById(R.id.iv_content);
        tvconetent = (TextView) findViewById(R.id.tv_conetent);
        tvcomentnum = (TextView) findViewById(R.id.tv_coment_num);
        tvprisenum = (TextView) findViewById(R.id.tv_prise_num);
        llcomment = (NoScrollListView) findViewById(R.id.ll_comment);
        etcomment = (EditText) findViewById(R.id.et_comment);
        tvsend = (TextView) findViewById(R.id.tv_send);
        ll_prise = findViewById(R.id.ll_prise);
        iv_prise = findViewById(R.id.iv_prise);
        tv_picture = (TextView) findViewById(R.id.tv_picture);
        iv_headimg_0 = (ImageView) findViewById(R.id.iv_headimg_0);
        iv_headimg_1 = (ImageView) findViewById(R.id.iv_headimg_1);
        iv_headimg_2 = (ImageView) findViewById(R.id.iv_headimg_2);
        iv_headimg_3 = (ImageView) findViewById(R.id.iv_headimg_3);
    }

    /**
     * 发表评论
     */
    private void send(String content) {

        // Only text that is exactly empty is refused, so a comment of spaces is still posted.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("entity.article.id", mContent.getId());
        params.put("entity.content", content);
        if (content.equals("")) {
            ToastUtil.show(this, "请输入评论");
        } else {
            // The progress dialog is dismissed in both callbacks, so a request that neither
            // succeeds nor fails leaves it on screen.
            showDialog();
            MyhttpClient.post(this, UrlConfig.ADD_COMMENT, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dismissDialog();
                    try {
                        String response = responseInfo.result;
                        MyLog.i("评论发表返回", response);
                        Gson gson = new Gson();
                        Type objectType = new TypeToken<BaseModel<Object>>() {
                        }.getType();

                        // A malformed body throws JsonSyntaxException, which is caught below and
                        // only logged, so the user gets no message for it.
                        BaseModel<Object> result = gson.fromJson(response, objectType);
                        if (result.isSuccess()) {
                            ToastUtil.show(ContentDetailActivity.this, "评论成功");
                            Comment mComment = new Comment();
                            mComment.setContent(etcomment.getText().toString());
                            mComment.setCommentTime(new Date());
                            // The id returned by the server is kept so this new comment can later
                            // be deleted through send_del_comment.
                            mComment.setId(result.commentId);
                            mComment.setHeadImgUrl(TemDate.getInstance().getImageUrl());
                            mComment.setCustomer(TemDate.getInstance().getUserInfo().getNickname());
                            // Inserting at index 0 puts the newest comment first and shifts every
                            // other entry's index up by one.
                            listComment.add(0, mComment);
                            adapter.notifyDataSetChanged();
                            etcomment.setText("");
                            // The counter is updated locally instead of reloaded; for example 5
                            // comments become 6 and the text shows "6".
                            mContent.setCommentTimes(mContent.getCommentTimes() + 1);
                            tvcomentnum.setText(String.valueOf(mContent.getCommentTimes()));
                        } else {
                            result.showMsg(ContentDetailActivity.this);
                        }

                    } catch (JsonSyntaxException e) {
                        MyLog.i("json解析错误", e.toString());
                    }
                }

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    ToastUtil.show(ContentDetailActivity.this, getResources().getString(R.string.network_error));
                    dismissDialog();
                }
            });
        }
    }


    /**
     * Index in listComment of the comment being deleted. It is set just before send_del_comment
     * and read in that request's success callback.
     */
    int position = 0;

    /**
     * 删除评论
     */
    private void send_del_comment(String id) {
        // The comment is identified by its own id; the list entry removed on success is chosen by
        // the position field, not by this id.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("entity.id", id);
        showDialog();
        MyhttpClient.post(this, UrlConfig.DEL_COMMENT, params, new
                RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dismissDialog();
                        try {
                            String response = responseInfo.result;
                            MyLog.i("评论删除返回", response);
                            Gson gson = new Gson();
                            Type objectType = new TypeToken<BaseModel<Object>>() {
                            }.getType();

                            BaseModel<Object> result = gson.fromJson(response, objectType);
                            if (result.isSuccess()) {
                                ToastUtil.show(ContentDetailActivity.this, "删除成功");

                                // Removes the entry at the stored index and then lowers the
                                // counter, for example from 6 to 5.
                                listComment.remove(position);
                                adapter.notifyDataSetChanged();
                                mContent.setCommentTimes(mContent.getCommentTimes() - 1);
                                tvcomentnum.setText(String.valueOf(mContent.getCommentTimes()));
                            } else {
                                result.showMsg(ContentDetailActivity.this);
                            }

                        } catch (JsonSyntaxException e) {
                            MyLog.i("json解析错误", e.toString());
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtil.show(ContentDetailActivity.this, getResources().getString(R.string
                                .network_error));
                        dismissDialog();
                    }
                });
    }

    /**
     * 点赞
     */
    private void send_prise(String id) {
        // The same endpoint toggles praise on and off; the server's boolean answer says which
        // state the post is in now.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("entity.article.id", id);
        showDialog();
        MyhttpClient.post(this, UrlConfig.PRISE_AND_CANCEL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissDialog();
                try {
                    String response = responseInfo.result;
                    MyLog.i("点赞返回", response);
                    Gson gson = new Gson();
                    Type objectType = new TypeToken<BaseModel<Boolean>>() {
                    }.getType();

                    BaseModel<Boolean> result = gson.fromJson(response, objectType);
                    if (result.isSuccess()) {
                        // true means the post is now praised by this user, false means the praise
                        // was withdrawn.
                        if (result.getData()) {
                            ToastUtil.show(ContentDetailActivity.this, "成功点赞");
                            iv_prise.setSelected(true);
                            mContent.setPraiseTimes(mContent.getPraiseTimes() + 1);
                            tvprisenum.setText(String.valueOf(mContent.getPraiseTimes()));
                            Praiselmg praiselmg = new Praiselmg();
                            praiselmg.setCustomerId(TemDate.getInstance().getUserInfo().getId());
                            praiselmg.setPraiseImgUrl(TemDate.getInstance().getImageUrl());
                            // On an empty list add and add(0, …) give the same result, so either
                            // way the user's avatar ends up first.
                            if (mContent.getPraiseImg().size() == 0) {
                                mContent.getPraiseImg().add(praiselmg);
                            } else {
                                mContent.getPraiseImg().add(0, praiselmg);
                            }
                        } else {
                            ToastUtil.show(ContentDetailActivity.this, "成功取消点赞");
                            mContent.setPraiseTimes(mContent.getPraiseTimes() - 1);
                            tvprisenum.setText(String.valueOf(mContent.getPraiseTimes()));
                            iv_prise.setSelected(false);
                            // Cancelling drops the current user's own avatar.
                            for (int i = 0; i < mContent.getPraiseImg().size(); i++) {
                                // Only the first entry whose customer id matches is removed;
                                // equals is called on the user's id, so that id must not be null.
                                if (TemDate.getInstance().getUserInfo().getId().equals(mContent.getPraiseImg().get(i).getCustomerId())) {
                                    mContent.getPraiseImg().remove(i);
                                    break;
                                }
                            }
                        }
                        // Runs after both branches so the avatar slots reflect the list just
                        // changed.
                        updatePriseHeadimg();
                    } else {
                        result.showMsg(ContentDetailActivity.this);
                    }
                } catch (JsonSyntaxException e) {
                    MyLog.i("json解析错误", e.toString());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtil.show(ContentDetailActivity.this, getResources().getString(R.string.network_error));
                dismissDialog();
            }
        });
    }

    /**
     * 得到评论列表
     */
    private void send_get_comment() {
        // Results are appended to listComment without clearing it first; the only call shown is
        // from initUI.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("entity.article.id", mContent.getId());
        showDialog();
        MyhttpClient.post(this, UrlConfig.GET_COMMENT, params, new
                RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dismissDialog();
                        try {
                            String response = responseInfo.result;
                            MyLog.i("评论列表返回", response);
                            Gson gson = new Gson();
                            Type objectType = new TypeToken<BaseListModel<Comment>>() {
                            }.getType();

                            BaseListModel<Comment> result = gson.fromJson(response, objectType);
                            if (result.isSuccess()) {
                                for (int i = 0; i < result.getData().size(); i++) {
                                    listComment.add(result.getData().get(i));
                                }
                                adapter.notifyDataSetChanged();
                                // Example: 3 images load the first into the view and the counter
                                // shows "3"; 1 image is shown with the counter hidden; 0 images
                                // hide the view.
                                if (mContent.getImages().size() > 0) {
                                    ivcontent.setVisibility(View.VISIBLE);
                                    ImageLoadUtil.load_img_list_detail(mContent.getImages().get(0).imageUrl, ivcontent);
                                } else {
                                    ivcontent.setVisibility(View.GONE);
                                    tv_picture.setVisibility(View.INVISIBLE);
                                }
                                // The praise list becomes clickable only here, after the comments
                                // have loaded.
                                findViewById(R.id.ll_prise_list).setOnClickListener(ContentDetailActivity.this);
                                updatePriseHeadimg();
                                if (mContent.getImages().size() > 1) {
                                    tv_picture.setText(String.valueOf(mContent.getImages().size()));
                                    tv_picture.setVisibility(View.VISIBLE);
                                } else {
                                    tv_picture.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                result.showMsg(ContentDetailActivity.this);
                            }
                        } catch (JsonSyntaxException e) {
                            MyLog.i("json解析错误", e.toString());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtil.show(ContentDetailActivity.this, getResources().getString(R.string
                                .network_error));
                        dismissDialog();
                    }
                });
    }

    /**
     * Hides all four slots and the more marker, then reveals slot i for each of the first four
     * praisers; with 2 praisers slots 0 and 1 show, with 6 all four show plus the marker, and a
     * null list leaves everything hidden.
     */
    private void updatePriseHeadimg() {
        iv_headimg_0.setVisibility(View.GONE);
        iv_headimg_1.setVisibility(View.GONE);
        iv_headimg_2.setVisibility(View.GONE);
        iv_headimg_3.setVisibility(View.GONE);
        findViewById(R.id.prise_more).setVisibility(View.GONE);
        // Indices past 3 fall through the switch without effect, so only the first four avatars
        // are ever drawn.
        for (int i = 0; mContent.getPraiseImg() != null && i < mContent.getPraiseImg().size(); i++) {
            switch (i) {
                case 0:
                    iv_headimg_0.setVisibility(View.VISIBLE);
                    ImageLoadUtil.load_img_head_small(mContent.getPraiseImg().get(0).getPraiseImgUrl
                            (), iv_headimg_0);
                    break;
                case 1:
                    iv_headimg_1.setVisibility(View.VISIBLE);
                    ImageLoadUtil.load_img_head_small(mContent.getPraiseImg().get(1).getPraiseImgUrl
                            (), iv_headimg_1);
                    break;
                case 2:
                    iv_headimg_2.setVisibility(View.VISIBLE);
                    ImageLoadUtil.load_img_head_small(mContent.getPraiseImg().get(2).getPraiseImgUrl
                            (), iv_headimg_2);
                    break;
                case 3:
                    iv_headimg_3.setVisibility(View.VISIBLE);
                    ImageLoadUtil.load_img_head_small(mContent.getPraiseImg().get(3).getPraiseImgUrl
                            (), iv_headimg_3);
                    // The more marker appears once a fourth praiser exists, meaning four or more
                    // in total.
                    findViewById(R.id.prise_more).setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * 删除动态
     */
    private void send_del(String id) {
        // Deletes the whole post by its id; no local list is touched because the activity closes
        // on success.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("entity.id", id);
        showDialog();
        MyhttpClient.post(this, UrlConfig.DEL_CONTENT, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissDialog();
                try {
                    String response = responseInfo.result;
                    MyLog.i("删除文章返回", response);
                    Gson gson = new Gson();
                    Type objectType = new TypeToken<BaseModel<Object>>() {
                    }.getType();

                    BaseModel<Object> result = gson.fromJson(response, objectType);
                    if (result.isSuccess()) {
                        ToastUtil.show(ContentDetailActivity.this, "删除成功");
                        // Closing the screen is the only feedback besides the toast; on failure
                        // the activity stays open.
                        baseFinish();
                    } else {
                        result.showMsg(ContentDetailActivity.this);
                    }
                } catch (JsonSyntaxException e) {
                    MyLog.i("json解析错误", e.toString());
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtil.show(ContentDetailActivity.this, getResources().getString(R.string
                        .network_error));
                dismissDialog();
            }
        });
    }

    /**
     * 评论列表adapter
     */
    public class CommentAdapter extends BaseAdapter {

        /**
         * Created once from the activity context and reused for every row inflation.
         */
        private LayoutInflater mInflater;

        public CommentAdapter() {
            this.mInflater = LayoutInflater.from(ContentDetailActivity.this);
        }

        @Override
        public int getCount() {
            // The adapter reads listComment directly, so any change to it needs
            // notifyDataSetChanged to show up.
            return listComment.size();
        }

        @Override
        public Comment getItem(int position) {
            return listComment.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the row click handler relies on position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder mHolder;
            // A row is inflated only when there is no recycled view; its child views are cached in
            // a ViewHolder stored as the tag so later binds skip the lookups.
            if (convertView == null) {
                // Inflating with a null parent means the root layout parameters from the item
                // layout are not applied against the list.
                convertView = mInflater.inflate(R.layout.item_comment, null);
                mHolder = new ViewHolder();

                mHolder.ivheadimg = (ImageView) convertView
                        .findViewById(R.id.iv_headimg);
                mHolder.tvnickname = (TextView) convertView
                        .findViewById(R.id.tv_nickname);
                mHolder.tvcreattime = (TextView) convertView
                        .findViewById(R.id.tv_creat_time);
                mHolder.tv_comment = (TextView) convertView
                        .findViewById(R.id.tv_comment);

                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            // Every field is set on each bind, so a recycled row never keeps text or an avatar
            // from an earlier comment.
            mHolder.tvnickname.setText(listComment.get(position).getCustomer());
            mHolder.tvcreattime.setText(listComment.get(position).getCommentTime());
            mHolder.tv_comment.setText(listComment.get(position).getContent());
            ImageLoadUtil.load_img_head_small(listComment.get(position).getHeadImgUrl(), mHolder.ivheadimg);
            return convertView;
        }

        /**
         * Holds the four child views of one comment row, looked up once when the row is first
         * inflated.
         */
        public final class ViewHolder {
            public ImageView ivheadimg;
            public TextView tvnickname;
            public TextView tvcreattime;
            public TextView tv_comment;
        }
    }
}
