/*
 * Loads the server's hot content page by page into a two-column staggered grid. Pull-to-refresh
 * starts again at page 1, and load-more asks for the next page. Both paths go through send(),
 * which posts the page number and, on reply, replaces or extends listContent, the same list the
 * adapter reads. The listeners, send() and the callbacks share page, pageCount and isSending:
 * isSending turns away overlapping requests, and a failed request rolls page back. Opening an item
 * needs a logged-in user; otherwise the login dialog is shown.
 */
package com.lanvovia.administrator.cityface.find;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseActivity;
import com.lanvovia.administrator.cityface.config.TemDate;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.model.BaseListModel;
import com.lanvovia.administrator.cityface.model.Content;
import com.lanvovia.administrator.cityface.topic.ContentDetailActivity;
import com.lanvovia.administrator.cityface.topic.UpShowActivity;
import com.lanvovia.administrator.cityface.ui.DialogLogin;
import com.lanvovia.administrator.cityface.utils.MyLog;
import com.lanvovia.administrator.cityface.utils.MyhttpClient;
import com.lanvovia.administrator.cityface.utils.ToastUtil;
import com.lanvovia.administrator.cityface.view.LoadMoreRecyclerView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;

public class HotPictureActivity extends BaseActivity implements View.OnClickListener{
    private LoadMoreRecyclerView rc_hot_picture;
    private View title1,title2;

    private MasonryAdapter adapter;
    /**
     * The adapter gets this same list object, so the response handler changes the grid's data by
     * clearing and adding here, not by assigning a new list.
     */
    private ArrayList<Content>listContent;
    private int page = 1;
    /**
     * Total pages as reported inside the first item of the list; stays 0 until a successful
     * response has at least one item.
     */
    private int pageCount = 0;
    /**
     * True from just before a request is posted until onLoad runs in either callback.
     */
    public boolean isSending = false;
    public DialogLogin mDialog;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void initData() {
        listContent=new ArrayList<>();
        mDialog=new DialogLogin(this);

    }

    @Override
    protected void findViewById() {
        setContentView(R.layout.activity_hot_picture);
         title1=findViewById(R.id.rl_title1);
        title2=findViewById(R.id.rl_title2);
        rc_hot_picture= (LoadMoreRecyclerView) findViewById(R.id.rc_hot_picture);
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.refresh_layout);
        //刷新圆圈颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.main_color);
        // Two columns, with items stacked vertically in each.
        rc_hot_picture.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // initData runs here again and creates the list the adapter below is given; the adapter
        // must be built after this call so that it and listContent share one list.
        initData();
        adapter=new MasonryAdapter(listContent);
        adapter.setOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TemDate.getInstance().getUserInfo() == null) {
                    mDialog.show();

                }
                else {
                    // The adapter tags tv_nickname with the item position at bind time, and v is
                    // the card root the adapter gave this listener, so the tag picks the matching
                    // Content.
                    int poisiton=  (int) v.findViewById(R.id.tv_nickname).getTag();
                    Intent intent = new Intent(HotPictureActivity.this,ContentDetailActivity.class);
                    Bundle mBundle=new Bundle();
                    mBundle.putParcelable("key", listContent.get(poisiton));
                    intent.putExtras(mBundle);
                    baseStartActivity(intent);
                }
            }
        });
        rc_hot_picture.setHasFixedSize(false);
        // Enabled here and turned off by send() once the page goes past pageCount.
        rc_hot_picture.setAutoLoadMoreEnable(true);
        rc_hot_picture.setAdapter(adapter);
        //设置刷新监听
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes the next successful response replace the list instead
                // of adding to it. While a request is pending the page stays, since send() turns
                // this call away.
                if (!isSending) {
                    page=1;
                }
                send();
            }
        });
        //加载更多
        rc_hot_picture.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page moves forward before the request, unless one is pending. send() stops
                // once it goes past the known pageCount.
                if (!isSending) {
                    page++;
                }

                send();
            }
        });

    }

    @Override
    protected void initUI() {
        // The title bar is chosen by login state only once, when the UI is set up.
        if (TemDate.getInstance().getUserInfo() == null) {
            title1.setVisibility(View.VISIBLE);
            title2.setVisibility(View.GONE);
        }
        else {
            title1.setVisibility(View.GONE);
            title2.setVisibility(View.VISIBLE);
        }
        TextView title_text=(TextView)findViewById(R.id.title_center_text);
        title_text.setText("热门图片");
        rc_hot_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.show();
            }
        });
        // Posted so the refresh spinner is set once the layout is attached; this also makes the
        // first request, for page 1.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                send();
            }
        });


    }

    @Override
    protected void setListener() {
        findViewById(R.id.iv_send_content).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_send_content:
                baseStartActivity(new Intent(this, UpShowActivity.class));
                break;
            case R.id.rc_hot_picture:
                mDialog.show();

        }
    }
    /**
     * pageCount 0 means no response has been read yet, so there is no end check. With pageCount 3,
     * page 4 turns off auto load-more and shows a toast. A call made while a request is pending
     * sends nothing and only stops the spinners; the pending request keeps isSending.
     */
    private void send(){
        HashMap<String,String> params=new HashMap<>();
        if (pageCount > 0 && page > pageCount) {
            rc_hot_picture.setAutoLoadMoreEnable(false);
            ToastUtil.show(this, "没有更多数据");
            return;
        } else if (isSending) {
            swipeRefreshLayout.setRefreshing(false);
            rc_hot_picture.notifyMoreFinish(true);
            return;
        }
        // The server gets the 1-based page and the hot flag; nothing else is sent.
        params.put("entityQuery.paging.page",String.valueOf(page));
        params.put("flg","hot");
        // Set before posting so that a refresh or load-more in the meantime hits the isSending
        // branch above.
        isSending=true;
        MyhttpClient.post(this, UrlConfig.HOT_CONTENT, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissDialog();
                // onLoad runs before parsing, so a parse error or a reply with success false still
                // clears isSending and stops both spinners.
                onLoad();
                try{
                    String string=responseInfo.result;
                    MyLog.i("热门图片返回",string);
                    BaseListModel<Content> result= new Gson().fromJson(string, new TypeToken<BaseListModel<Content>>() {}.getType());
                    if(result.isSuccess()==true){
                        // Page 1 means a refresh or first load, so old items are dropped; later
                        // pages append.
                        if (page == 1) {
                            listContent.clear();
                        }
                        for (int i = 0; i < result.getData().size(); i++) {
                            listContent.add(result.getData().get(i));
                        }
                        if (listContent.size() > 0) {
                            rc_hot_picture.setVisibility(View.VISIBLE);
                            // Example: if page 1 reports pageCount 3, load-more can reach page 3,
                            // and the step to page 4 is stopped in send().
                            pageCount=listContent.get(0).getPageCount();

                        }

                    }else{
                        result.showMsg(HotPictureActivity.this);
                        // Undoes the step made by load-more: if page went from 2 to 3 and the
                        // reply was rejected, page is 2 again, so the next load-more asks for 3
                        // once more. Page 1 stays at 1.
                        if (page > 1) page--;
                    }
                }catch (JsonSyntaxException e) {
                    MyLog.i("json解析错误", e.toString());
                    if (page > 1) page--;
                }

            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtil.show(HotPictureActivity.this,getResources().getString(R.string.network_error));
                dismissDialog();
                onLoad();
                // Same rollback as for a rejected reply, after the network error toast.
                if (page > 1) page--;
            }
        });
    }
    //停止刷新动画
    private void onLoad() {
        swipeRefreshLayout.setRefreshing(false);
        rc_hot_picture.notifyMoreFinish(true);
        isSending = false;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (TemDate.getInstance().getUserInfo() == null) {
                    mDialog.show();
                }
                break;

        }
        return true;
    }
}
