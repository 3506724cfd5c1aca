/*
 * Shows the followers of a topic in a pull-to-refresh list, loaded page by page from the server.
 * The topic id taken from the launching intent is posted together with the current page number.
 * Rows from a successful reply are appended to listFollower, which the inner adapter reads
 * directly, and pageCount is taken from those rows. onRefresh resets to page 1 and empties the
 * list, while onLoadMore moves to the next page first. Every outcome calls onLoad to stop the
 * list's spinners, and a failure steps page back so that the next pull asks for the same page
 * again.
 */
package com.lanvovia.administrator.cityface.topic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvovia.administrator.cityface.MainActivity;
import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseActivity;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.model.BaseListModel;
import com.lanvovia.administrator.cityface.model.Follower;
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
 * 关注者列表
 */
public class FollowersListActivity extends BaseActivity implements XListView.IXListViewListener{

    /**
     * Backing list shared with FollowerAdapter; every change to it is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<Follower> listFollower;
    /**
     * One-based number of the page being requested; it is changed before send_follower runs, and
     * it is decremented on failure only while above 1.
     */
    private int page = 1;
    /**
     * Stays 0 until a reply carries rows, so the end-of-data check in send_follower is skipped
     * before the first load.
     */
    private int pageCount = 0;
    private FollowerAdapter adapter;
    private XListView lv_follower;
    private String id;

    @Override
    protected void initData() {
        listFollower = new ArrayList<>();
     id=getIntent().getStringExtra("topic_id");
    }

    @Override
    protected void findViewById() {
        setContentView(R.layout.activity_followers_list);
        lv_follower = (XListView)findViewById(R.id.lv_follower);
        lv_follower.setPullLoadEnable(true);
        lv_follower.setPullRefreshEnable(true);
        adapter = new FollowerAdapter();
        lv_follower.setAdapter(adapter);
        lv_follower.setXListViewListener(this);

    }

    @Override
    protected void initUI() {
        ((TextView)findViewById(R.id.title_center_text)).setText("正在订阅");
        showDialog();
        send_follower();
    }

    @Override
    protected void setListener() {
        
    }
    
    private void send_follower(){
        HashMap<String, String> params = new HashMap<String, String>();
        // Example: with pageCount 3 and page 3 already loaded, load-more sets page to 4, and 4 > 3
        // shows the toast and sends no request.
        if (pageCount > 0 && page > pageCount) {
            // The toast uses the static MainActivity.instance as its context, not this activity.
            ToastUtil.show(MainActivity.instance,"没有更多数据");
            onLoad();
        }else {
            params.put("entityQuery.paging.page", String.valueOf(page));
            params.put("subjectId",id);
            MyhttpClient.post(this, UrlConfig.SEARCH_FOLLOWER, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    onLoad();
                    dismissDialog();
                    try {
                        String response = responseInfo.result;
                        MyLog.i("关注者列表返回",response);
                        Gson gson = new Gson();
                        BaseListModel<Follower> result = gson.fromJson(response, new TypeToken<BaseListModel<Follower>>() {
                        }.getType());
                        if (result.isSuccess()){
                            for (int i = 0; i < result.getData().size(); i++) {
                                listFollower.add(result.getData().get(i));
                                // Every row carries the total, so each pass overwrites it and the
                                // last row's value is kept. An empty data list leaves the old
                                // value.
                                pageCount = result.getData().get(i).getPageCount();
                            }
                            adapter.notifyDataSetChanged();
                        }else {
                           result.showMsg(FollowersListActivity.this);
                           // The requested page was not added, so page steps back and the next
                           // load-more asks for the same page again.
                           if (page > 1) page--;
                        }

                    } catch (JsonSyntaxException e) {
                        MyLog.i("json解析错误",e.toString());
                        ToastUtil.show(FollowersListActivity.this, getResources().getString(R.string.network_error));
                        if (page > 1) page--;
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    onLoad();
                    if (page > 1) page--;
                    ToastUtil.show(FollowersListActivity.this, getResources().getString(R.string.network_error));
                    dismissDialog();
                }
            });
        }
        
    }

    /**
     * 上拉下拉刷新结束，重置状态
     */
    private void onLoad() {
        lv_follower.stopRefresh();
        lv_follower.stopLoadMore();
        lv_follower.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        page = 1;
        // The list is cleared before the request, so new page-1 rows are not appended after old
        // ones. If the request fails, the list stays empty.
        listFollower.clear();
        adapter.notifyDataSetChanged();
        send_follower();
    }

    @Override
    public void onLoadMore() {
        // page is incremented before the call because send_follower reads it both for the end
        // check and for the request parameter.
        page ++;
        send_follower();
    }

    public class FollowerAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Declared but never assigned in the adapter.
         */
        DialogShare   mDialogShare ;

        public FollowerAdapter() {
            mInflater = LayoutInflater.from(FollowersListActivity.this);
        }

        @Override
        public int getCount() {
            return listFollower.size();
        }

        @Override
        public Follower getItem(int i) {
            return listFollower.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row returns 0, so ids are not used to tell rows apart.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder mHolder;
            // A recycled row keeps its ViewHolder in its tag, so the child views are looked up
            // only when a row is first inflated.
            if (view == null) {
                view = mInflater.inflate(R.layout.item_follower, null);
                mHolder = new ViewHolder();
                mHolder.iv_headimg = (ImageView)view.findViewById(R.id.iv_headimg);
                mHolder.tv_nickname = (TextView)view.findViewById(R.id.tv_nickname);
                mHolder.tv_content=(TextView) view.findViewById(R.id.tv_content);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }

            ImageLoadUtil.load_img_head(listFollower.get(i).getFollowCustomerImgUrl(), mHolder.iv_headimg);
            mHolder.tv_nickname.setText(listFollower.get(i).getNickname());
            mHolder.tv_content.setText(listFollower.get(i).getContent());

            return view;
        }

        public final class ViewHolder {
            public ImageView iv_headimg;
            public TextView tv_nickname;
            public TextView tv_content;
        }
    }
}
