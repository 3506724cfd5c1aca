/*
 * Shows a paged, pull-to-refresh list of praise messages from the server, and lets the user open
 * the praised post or the sender's profile. send() posts the current page with msgType PRAISE,
 * appends the results to listMyCommentPrise and updates pageCount, which then decides whether
 * load-more is allowed; onRefresh and onLoadMore only adjust page before calling it. priseAdapter
 * renders that same shared list, so every change to it is followed by notifyDataSetChanged.
 * Tapping a row fetches the full post by articleId and passes the first result to
 * ContentDetailActivity as a Parcelable.
 */
package com.lanvovia.administrator.cityface.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseActivity;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.model.BaseListModel;
import com.lanvovia.administrator.cityface.model.Content;
import com.lanvovia.administrator.cityface.model.MyCommentPrise;
import com.lanvovia.administrator.cityface.topic.ContentDetailActivity;
import com.lanvovia.administrator.cityface.topic.UserContentActivity;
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

public class PriseActivity extends BaseActivity implements XListView.IXListViewListener {

    private XListView lv_prise;
    private priseAdapter adapter;
    /**
     * One-based page number sent with the next request. After a failed load of a page above 1 it
     * is rolled back by one, so the next load-more asks for the same page again.
     */
    private int page = 1;
    /**
     * Total page count reported by the server, or 0 before any successful load; while it is 0,
     * send() never refuses a request.
     */
    private int pageCount = 0;
    /**
     * Backing list of the adapter. It is created in initData, grows only through send() and is
     * emptied by onRefresh.
     */
    private ArrayList<MyCommentPrise> listMyCommentPrise;


    @Override
    protected void initData() {
        listMyCommentPrise = new ArrayList<>();
    }

    @Override
    protected void findViewById() {
        setContentView(R.layout.activity_prise);
        lv_prise = (XListView) findViewById(R.id.lv_prise);
        adapter = new priseAdapter();
        lv_prise.setAdapter(adapter);
        // Load-more stays off until a response reports more than one page.
        lv_prise.setPullLoadEnable(false);// 设置是否可以加载更多
        lv_prise.setPullRefreshEnable(true);// 设置是否可以刷新
        lv_prise.setXListViewListener(this);// 设置监听器
    }

    @Override
    protected void initUI() {
        // The dialog opened here is closed by send()'s success or failure callback.
        showDialog();
        send();
        ((TextView)findViewById(R.id.title_center_text)).setText("赞");
    }

    @Override
    protected void setListener() {
        lv_prise.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is offset by one, treating row 0 of the list view as a header. An empty
                // articleId marks a post that no longer exists, so no request is made for it.
                if (!listMyCommentPrise.get(position - 1).articleId.equals("")) {
                    send_content_detail(listMyCommentPrise.get(position - 1).articleId);//获取详情
                } else {
                    ToastUtil.show(PriseActivity.this, "此动态已删除");
                }
            }
        });
    }

    /**
     * Looks up a single post by id and opens its detail screen. If the server returns an empty
     * list nothing is opened, and a malformed response is only logged.
     */
    private void send_content_detail(String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("entity.id", id);
        showDialog();
        MyhttpClient.post(PriseActivity.this, UrlConfig.SERCH_ARTICLE, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissDialog();
                try {
                    String res = responseInfo.result;
                    MyLog.i("动态详情返回", res);
                    Gson gson = new Gson();
                    // The TypeToken subclass keeps the generic Content type at runtime, so Gson
                    // fills BaseListModel's list with Content objects instead of maps.
                    BaseListModel<Content> baseModel = gson.fromJson(res, new TypeToken<BaseListModel<Content>>() {
                    }.getType());
                    if (baseModel.isSuccess()) {
                        if (baseModel.getData().size() > 0) {
                            Intent intent = new Intent(PriseActivity.this, ContentDetailActivity.class);
                            Bundle mBundle = new Bundle();
                            // Only the first matching post is passed on, under the extra key
                            // "key", which the receiving screen must read.
                            mBundle.putParcelable("key", baseModel.getData().get(0));
                            intent.putExtras(mBundle);
                            baseStartActivity(intent);
                        }
                    } else {
                        baseModel.showMsg(PriseActivity.this);
                    }

                } catch (JsonSyntaxException e) {
                    MyLog.i("json解析错误", e.toString());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtil.show(PriseActivity.this, getResources().getString(R.string.network_error));
                dismissDialog();
            }
        });
    }


    /**
     * Requests the current page unless it is known to be past the last one. Example: with
     * pageCount 3 and page raised to 4 by onLoadMore, no request is sent, a toast says there is no
     * more data, and the indicators are stopped.
     */
    private void send() {
        HashMap<String, String> params = new HashMap<>();
        if (pageCount > 0 && page > pageCount) {
            ToastUtil.show(this, "没有更多数据");
            onLoad();
        } else {
            params.put("entityQuery.paging.page", page + "");
            params.put("entity.msgType", "PRAISE");
            MyhttpClient.post(PriseActivity.this, UrlConfig.SEND_COMMEND_PRAISE, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // The indicators are stopped before parsing, so they end even when the body is
                    // not valid JSON.
                    onLoad();
                    dismissDialog();
                    try {
                        String res = responseInfo.result;
                        MyLog.i("评论列表返回", res);
                        Gson gson = new Gson();
                        BaseListModel<MyCommentPrise> baseModel = gson.fromJson(res, new TypeToken<BaseListModel<MyCommentPrise>>() {
                        }.getType());
                        if (baseModel.isSuccess()) {
                            for (int i = 0; i < baseModel.getData().size(); i++) {
                                listMyCommentPrise.add(baseModel.getData().get(i));// 获取数据链表
                                // Every item carries the total page count, and the value from the
                                // last item in the page is the one kept.
                                pageCount = baseModel.getData().get(i).pageCount;// 判断是否还有更多数据
                            }
                            // Example: a pageCount of 1 disables load-more, while 4 enables it; it
                            // stays enabled until a later page reports 1 or less.
                            if (pageCount > 1) {
                                lv_prise.setPullLoadEnable(true);
                            } else {
                                lv_prise.setPullLoadEnable(false);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            baseModel.showMsg(PriseActivity.this);
                            // Undoes the increment from onLoadMore so that the same page is
                            // requested next time; page 1 is never lowered.
                            if (page > 1) page--;
                        }
                    } catch (JsonSyntaxException e) {
                        MyLog.i("json解析错误", e.toString());
                        if (page > 1) page--;
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    onLoad();
                    if (page > 1) page--;
                    ToastUtil.show(PriseActivity.this, getResources().getString(R.string.network_error));
                    dismissDialog();
                }
            });
        }
    }

    /**
     * Ends both the refresh and the load-more animations, whichever is running, and sets the label
     * shown for the last refresh time.
     */
    private void onLoad() {
        lv_prise.stopRefresh();
        lv_prise.stopLoadMore();
        lv_prise.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // The shown rows are cleared first, and the list starts again at page 1; pageCount keeps
        // its old value until a response replaces it.
        listMyCommentPrise.clear();// 清空链表
        adapter.notifyDataSetChanged();
        page = 1;
        send();
    }

    @Override
    public void onLoadMore() {
        // page is advanced before send(), which may then reject it when it exceeds pageCount.
        page++;
        send();
    }

    /**
     * Adapter over listMyCommentPrise that reuses row views through ViewHolder tags.
     */
    public class priseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Guards against being called before initData has created the list.
            return listMyCommentPrise == null ? 0 : listMyCommentPrise.size();
        }

        @Override
        public Object getItem(int position) {
            return listMyCommentPrise.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row index doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its child views are looked up once; a recycled row gets
            // them back from its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(PriseActivity.this).inflate(
                        R.layout.item_prise, null);

                holder.head_img = (ImageView) convertView.findViewById(R.id.iv_headimg);
                holder.nickName = (TextView) convertView.findViewById(R.id.tv_nickname);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.chatDate = (TextView) convertView.findViewById(R.id.tv_time);
                holder.iv_content = (ImageView) convertView.findViewById(R.id.iv_content);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Storing the position on the image lets the click handler read the row the view
            // currently shows, because recycled views are bound to different positions over time.
            holder.head_img.setTag(position);
            holder.head_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    Intent intent = new Intent(PriseActivity.this, UserContentActivity.class);
                    intent.putExtra("uid", listMyCommentPrise.get(position).getSenderId());
                    baseStartActivity(intent);
                }
            });

            // 填充数据
            ImageLoadUtil.load_img_head(listMyCommentPrise.get(position).headImgUrl, holder.head_img);// 头像
            ImageLoadUtil.load_img_small(listMyCommentPrise.get(position).getArticleUrl(), holder.iv_content);
            holder.nickName.setText(listMyCommentPrise.get(position).getSender());
            holder.tv_content.setText(listMyCommentPrise.get(position).getArticleContent());
            holder.chatDate.setText(listMyCommentPrise.get(position).getCreatTime());

            return convertView;
        }


        public final class ViewHolder {
            public ImageView head_img;
            public TextView nickName;
            public TextView tv_content;
            public TextView chatDate;
            public ImageView iv_content;
        }

    }
}
