/*
 * Shows a topic's posts in a pull-to-refresh list, with like, share, detail, author and
 * image-viewer actions on each row, and a floating button that reveals two compose shortcuts.
 * send_serch_article posts the topic id and page number. On page 1 the reply replaces the list,
 * later pages are appended, and the first item's pageCount decides whether load-more is enabled.
 * An empty list is swapped for a tip view. A like tap stores its row in position, so that
 * send_prise's callback can update that row's flag and count locally. A failed page load steps
 * page back.
 */
package com.lanvovia.administrator.cityface.topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvovia.administrator.cityface.MainActivity;
import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseActivity;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.model.BaseListModel;
import com.lanvovia.administrator.cityface.model.BaseModel;
import com.lanvovia.administrator.cityface.model.Content;
import com.lanvovia.administrator.cityface.ui.DialogShare;
import com.lanvovia.administrator.cityface.utils.ImageLoadUtil;
import com.lanvovia.administrator.cityface.utils.MyLog;
import com.lanvovia.administrator.cityface.utils.MyhttpClient;
import com.lanvovia.administrator.cityface.utils.ToastUtil;
import com.lanvovia.administrator.cityface.view.XListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 文章列表
 */
public class HotContentListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private ContentAdapter adapter;
    private XListView lvcontent;
    private ArrayList<Content> listContent;
    private ImageView ivshare;
    private ImageView ivdetail;
    private String id;
    /**
     * One-based page number, set by onRefresh and onLoadMore before each send_serch_article call.
     */
    private int page = 1;
    /**
     * Stays 0 until a non-empty reply arrives, so the end check is skipped on the first load.
     */
    private int pageCount = 0;
    private TextView tv_title;
    private LinearLayout ll_tip;
    /**
     * Row index of the most recent like tap, read when the like reply arrives. A second tap before
     * the first reply arrives replaces it.
     */
    private int position;
    /**
     * iv_text and iv_img are shortcuts that the fab shows and hides together.
     */
    private View iv_text;
    private View iv_img;

    @Override
    protected void findViewById() {
        setContentView(R.layout.activity_hot_content_list);
        initialize();
    }

    @Override
    protected void initData() {
        id = getIntent().getStringExtra("topic_id");
        listContent = new ArrayList<>();
    }

    @Override
    protected void initUI() {
        // No dialog call here, because send_serch_article shows one itself for page 1.
        tv_title.setText("动态列表");
        send_serch_article();
    }

    @Override
    protected void setListener() {
        ivshare.setOnClickListener(this);
        ivdetail.setOnClickListener(this);
        iv_img.setOnClickListener(this);
        iv_text.setOnClickListener(this);
        findViewById(R.id.fab).setOnClickListener(this);
    }

    private void initialize() {
        ivshare = (ImageView) findViewById(R.id.iv_share);
        ivdetail = (ImageView) findViewById(R.id.iv_detail);
        lvcontent = (XListView) findViewById(R.id.lv_content);
        tv_title = (TextView) findViewById(R.id.title_center_text);
        ll_tip = (LinearLayout) findViewById(R.id.ll_tip);
        iv_text = findViewById(R.id.iv_text);
        iv_img = findViewById(R.id.iv_img);
        adapter = new ContentAdapter();
        lvcontent.setAdapter(adapter);
        // Load-more starts disabled and is turned on only after a reply reports more than one
        // page.
        lvcontent.setPullLoadEnable(false);
        lvcontent.setPullRefreshEnable(true);
        lvcontent.setXListViewListener(this);
    }


    private void send_serch_article() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("findHotId", id);
        params.put("entityQuery.paging.page", String.valueOf(page));
        // The end check runs after params are built, so those params are simply dropped when no
        // request is sent.
        if (pageCount > 0 && page > pageCount) {
            // The toast fires only on the first pull past the end. Example: with pageCount 2,
            // load-more makes page 3 and shows the toast. Another pull makes page 4, which sends
            // nothing and shows nothing, because page is not stepped back here.
            if (pageCount+1 == page) {
                ToastUtil.show(MainActivity.instance, "没有更多数据");
            }
            onLoad();
        } else {
            // Only page-1 requests, from the first load or from pull-to-refresh, show the blocking
            // dialog. Load-more requests show none.
            if (page == 1) {
                showDialog();
            }
            MyhttpClient.post(this, UrlConfig.HOT_CONTENT, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dismissDialog();
                    onLoad();
                    try {
                        String response = responseInfo.result;
                        MyLog.i("文章列表返回", response);
                        Gson gson = new Gson();
                        BaseListModel<Content> result = gson.fromJson(response, new TypeToken<BaseListModel<Content>>() {
                        }.getType());
                        if (result.isSuccess()) {
                            // The list is cleared here rather than in onRefresh, so the old rows
                            // stay visible until the new first page has arrived.
                            if (page == 1) {
                                listContent.clear();
                            }
                            for (int i = 0; i < result.getData().size(); i++) {
                                listContent.add(result.getData().get(i));
                            }
                            adapter.notifyDataSetChanged();
                            // With no rows at all, the list is hidden and ll_tip is shown instead.
                            // pageCount is left unchanged in that case.
                            if (listContent.size()==0) {
                                ll_tip.setVisibility(View.VISIBLE);
                                lvcontent.setVisibility(View.GONE);
                            }else {
                                ll_tip.setVisibility(View.GONE);
                                lvcontent.setVisibility(View.VISIBLE);
                                // The total page count is read from the first item in the list,
                                // and it sets whether pulling up can load more.
                                pageCount = listContent.get(0).getPageCount();
                                if(pageCount>1){
                                    lvcontent.setPullLoadEnable(true);
                                }else {
                                    lvcontent.setPullLoadEnable(false);
                                }
                            }
                        } else {
                            result.showMsg(HotContentListActivity.this);
                            if (page > 1) page--;
                        }
                    } catch (JsonSyntaxException e) {
                        MyLog.i("json解析错误", e.toString());
                        // A parse error steps the page back without a toast, unlike onFailure.
                        if (page > 1) page--;
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    ToastUtil.show(HotContentListActivity.this, getResources().getString(R.string.network_error));
                    dismissDialog();
                    onLoad();
                    if (page > 1) page--;
                }
            });
        }

    }

    /**
     * 点赞
     *
     * @param id
     */
    private void send_prise(String id) {
        // The same endpoint both likes and unlikes. The server's Boolean data tells which state
        // now holds: true means liked.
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
                    BaseModel<Boolean> result = gson.fromJson(response, new TypeToken<BaseModel<Boolean>>() {
                    }.getType());
                    if (result.isSuccess()) {
                        if (result.getData()) {
                            ToastUtil.show(HotContentListActivity.this, "成功点赞");
                            // The row's flag and count are updated in memory and redrawn without
                            // reloading the list. Example: 5 likes become 6, and the flag becomes
                            // 1.
                            listContent.get(position).setPraiseAndShare(1);
                            listContent.get(position).setPraiseTimes(listContent.get(position).getPraiseTimes() + 1);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.show(HotContentListActivity.this, "成功取消点赞");
                            // On unlike the count drops by one and the flag returns to 0, which
                            // deselects iv_prise in getView.
                            listContent.get(position).setPraiseTimes(listContent.get(position).getPraiseTimes() - 1);
                            listContent.get(position).setPraiseAndShare(0);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        result.showMsg(HotContentListActivity.this);
                    }

                } catch (JsonSyntaxException e) {
                    MyLog.i("json解析错误", e.toString());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtil.show(HotContentListActivity.this, getResources().getString(R.string.network_error));
                dismissDialog();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_detail:
                Intent detail = new Intent(this, TopicDetailActivity.class);
                detail.putExtra("topic_id", id);
                baseStartActivity(detail);
                break;
            case R.id.iv_text:
                Intent intent = new Intent(this, UpShowActivity.class);
                intent.putExtra("topic_id", id);
                baseStartActivity(intent);
                break;
            case R.id.iv_img:
                Intent intent1 = new Intent(this, UpShowActivity.class);
                intent1.putExtra("topic_id", id);
                // This extra flag set to true is the only difference from the iv_text case.
                intent1.putExtra("flag", true);
                baseStartActivity(intent1);
                break;
            case R.id.fab:
                // The fab toggles both shortcuts together, and it decides from iv_img's visibility
                // alone.
                if (iv_img.getVisibility() == View.GONE) {
                    iv_img.setVisibility(View.VISIBLE);
                    iv_text.setVisibility(View.VISIBLE);
                } else {
                    iv_img.setVisibility(View.GONE);
                    iv_text.setVisibility(View.GONE);
                }
                break;
        }

    }

    @Override
    public void onRefresh() {
        // Only page is reset. The old rows are cleared when the page-1 reply succeeds.
        page = 1;
        send_serch_article();
    }

    @Override
    public void onLoadMore() {
        // page is incremented before the request. If the request fails, the callback steps it
        // back.
        page++;
        send_serch_article();
    }

    public class ContentAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private DialogShare mDialogShare;

        public ContentAdapter() {
            mInflater = LayoutInflater.from(HotContentListActivity.this);
        }

        @Override
        public int getCount() {
            return listContent.size();
        }

        @Override
        public Content getItem(int i) {
            return listContent.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row returns 0, so ids are not used.
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder mHolder;
            // Recycled rows reuse the ViewHolder stored in their tag, so the child lookups run
            // only when a row is inflated.
            if (view == null) {
                view = mInflater.inflate(R.layout.item_content, null);
                mHolder = new ViewHolder();
                mHolder.ivheadimg = (ImageView) view.findViewById(R.id.iv_headimg);
                mHolder.tvnickname = (TextView) view.findViewById(R.id.tv_nickname);
                mHolder.tvcreattime = (TextView) view.findViewById(R.id.tv_creat_time);
                mHolder.ivcontent = (ImageView) view.findViewById(R.id.iv_content);
                mHolder.tvconetent = (TextView) view.findViewById(R.id.tv_conetent);
                mHolder.tvcomentnum = (TextView) view.findViewById(R.id.tv_coment_num);
                mHolder.tvprisenum = (TextView) view.findViewById(R.id.tv_prise_num);
                mHolder.ivmore = (ImageView) view.findViewById(R.id.iv_more);
                mHolder.rl_content = view.findViewById(R.id.rl_content);
                mHolder.ll_main = view.findViewById(R.id.ll_main);
                mHolder.ll_prise = view.findViewById(R.id.ll_prise);
                mHolder.iv_prise = view.findViewById(R.id.iv_prise);
                mHolder.tv_picture = (TextView) view.findViewById(R.id.tv_picture);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }
            //点赞
            mHolder.ll_prise.setTag(i);
            // Every bind rewrites each clickable view's tag and listener, and each listener reads
            // the row index from the tag at click time. A recycled view therefore always acts on
            // the row it currently shows.
            mHolder.ll_prise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    HotContentListActivity.this.position = position;
                    send_prise(listContent.get(position).getId());
                }
            });
            //分享
            mHolder.ivmore.setTag(i);
            mHolder.ivmore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    Content mContent = listContent.get(position);

                    // The share dialog gets the post text and the first image URL, or null when
                    // the post has no images.
                    if (mContent.getImages().size() > 0) {
                        mDialogShare = new DialogShare(HotContentListActivity.this, mContent.getContent(), mContent.getImages().get(0).imageUrl);
                    } else {
                        mDialogShare = new DialogShare(HotContentListActivity.this, mContent.getContent(), null);
                    }
                    mDialogShare.show();
                }
            });
            //跳转到详情
            mHolder.ll_main.setTag(i);
            mHolder.ll_main.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    Intent intent = new Intent(HotContentListActivity.this, ContentDetailActivity.class);
                    Bundle mBundle = new Bundle();
                    // The whole Content is handed to the detail screen as a Parcelable stored
                    // under "key".
                    mBundle.putParcelable("key", listContent.get(position));
                    intent.putExtras(mBundle);
                    baseStartActivity(intent);
                }
            });
            //跳转到个人
            mHolder.ivheadimg.setTag(i);
            mHolder.ivheadimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    Intent intent = new Intent(HotContentListActivity.this, UserContentActivity.class);
                    intent.putExtra("uid", listContent.get(position).getCustomerId());
                    baseStartActivity(intent);
                }
            });
            //跳转图片列表
            mHolder.rl_content.setTag(i);
            mHolder.rl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    // The image viewer always opens at the first image, index 0.
                    startImagePagerActivity(0, listContent.get(position));
                }
            });

            mHolder.tvnickname.setText(listContent.get(i).getNickname());
            mHolder.tvcreattime.setText(listContent.get(i).getPublishTime());
            mHolder.tvconetent.setText(listContent.get(i).getContent());
            mHolder.tvprisenum.setText(String.valueOf(listContent.get(i).getPraiseTimes()));
            mHolder.tvcomentnum.setText(String.valueOf(listContent.get(i).getCommentTimes()));
            ImageLoadUtil.load_img_head(listContent.get(i).getHeadImgUrl(), mHolder.ivheadimg);
            // Any non-zero praiseAndShare value shows the like icon as selected.
            if (listContent.get(i).getPraiseAndShare() != 0) {
                mHolder.iv_prise.setSelected(true);
            } else {
                mHolder.iv_prise.setSelected(false);
            }
            // With an image, the text is limited to 3 lines; without one, it gets 5 lines.
            if (listContent.get(i).getImages().size() > 0) {
                ImageLoadUtil.load_img_list(listContent.get(i).getImages().get(0).imageUrl, mHolder.ivcontent);
                mHolder.tvconetent.setMaxLines(3);
                mHolder.ivcontent.setVisibility(View.VISIBLE);
                mHolder.tv_picture.setVisibility(View.VISIBLE);
                mHolder.tv_picture.setText(String.valueOf(listContent.get(i).getImages().size()));
            } else {
                mHolder.ivcontent.setVisibility(View.GONE);
                mHolder.tvconetent.setMaxLines(5);
                mHolder.tv_picture.setVisibility(View.GONE);
            }
            // This block overrides the tv_picture settings made just above, so the count shows
            // only for more than one image. Example: with one image, the block above shows "1" and
            // this block hides it again.
            if (listContent.get(i).getImages().size() > 1) {
                mHolder.tv_picture.setVisibility(View.VISIBLE);
                mHolder.tv_picture.setText(String.valueOf(listContent.get(i).getImages().size()));
            } else {
                mHolder.tv_picture.setVisibility(View.GONE);

            }
            // Only an exactly empty string hides the text view. Any other value, null included,
            // leaves it visible.
            if ("".equals(listContent.get(i).getContent())) {
                mHolder.tvconetent.setVisibility(View.GONE);
            } else {
                mHolder.tvconetent.setVisibility(View.VISIBLE);
            }
            return view;
        }

        public final class ViewHolder {
            public ImageView ivheadimg;
            public TextView tvnickname;
            public TextView tvcreattime;
            public ImageView ivcontent;
            public TextView tvconetent;
            public TextView tvcomentnum;
            public TextView tvprisenum;
            public View ivmore;
            public View rl_content;
            public View ll_main;
            public View ll_prise;
            public View iv_prise;
            public TextView tv_picture;
        }
    }

    /**
     * Copies every image URL of the post into an array and starts the viewer with that array and a
     * starting index, using the extra keys the viewer reads.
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
     * 上拉下拉刷新结束，重置状态
     */
    private void onLoad() {
        // Called after every request outcome and on the no-more-data path, so that neither the
        // pull-down nor the load-more indicator stays spinning.
        lvcontent.stopRefresh();
        lvcontent.stopLoadMore();
        lvcontent.setRefreshTime("刚刚");
    }
}
