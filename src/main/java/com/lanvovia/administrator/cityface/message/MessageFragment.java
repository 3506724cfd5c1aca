/*
 * Shows a paged list of message sessions under three fixed header rows (a blank spacer, a
 * comment-count row and a praise-count row), all inside a pull-to-refresh frame. A refresh sets
 * page to 1 and posts a search request; stopping the scroll at the bottom increments page and
 * posts again. The response callback replaces or extends listSession, updates the two header
 * badges and takes pageCount from the returned messages. Swiping a row offers a delete item that
 * posts a delete request and removes the row locally. Header and row clicks open comment, praise
 * or chat screens through MainActivity.instance, which must already be set.
 */
package com.lanvovia.administrator.cityface.message;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanvovia.administrator.cityface.MainActivity;
import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseFragment;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.model.BaseListModel;
import com.lanvovia.administrator.cityface.model.BaseModel;
import com.lanvovia.administrator.cityface.model.ChatList;
import com.lanvovia.administrator.cityface.model.MesssageType;
import com.lanvovia.administrator.cityface.utils.ImageLoadUtil;
import com.lanvovia.administrator.cityface.utils.LocalDisplay;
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

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageFragment extends BaseFragment implements XListView.IXListViewListener{
    /**
     * Static handle to the fragment, assigned in onCreateView only after its views and listeners
     * are wired.
     */
    public static MessageFragment instance;

    /**
     * Backing data for SessionAdapter; a ListView click position maps to index position - 3 here
     * because of the three header views.
     */
    private ArrayList<MesssageType> listSession=new ArrayList<>();
    private SwipeMenuListView lvmsg;

    private SessionAdapter adapter;
    /**
     * One-based page last requested; load-more raises it before the request, and a failed request
     * lowers it again unless it is 1.
     */
    private int page = 1;
    /**
     * Total pages as reported by the server; 0 means not yet known, which turns off the
     * end-of-data check in send_serch_message.
     */
    private int pageCount=0;
    /**
     * Whether pull-to-refresh may start; true only while the list is idle with its first row in
     * view.
     */
    private boolean isRush = true;
    private PtrFrameLayout mPtrFrameLayout;


    /**
     * Badge views from the two header rows, set from each successful search response.
     */
    private TextView tv_comment_num,tv_prise_num;

    /**
     * Kept from onCreateView because the header views and adapter rows are inflated later with it.
     */
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_message, container, false);
        this.inflater = inflater;
        // Setup runs only while the fragment is attached, since findViewById uses getActivity()
        // and getResources().
        if (isAdded()) {
            initData();
            findViewById(v);
            initUI();
            setListener();
            instance=this;
        }
        return v;
    }

    @Override
    protected void initData() {}

    @Override
    protected void findViewById(View view) {
        lvmsg= (SwipeMenuListView) view.findViewById(R.id.lv_msg);
        // The three headers are added in a fixed order (spacer, comments, praise); the item click
        // handler depends on this order and on there being exactly three.
        lvmsg.addHeaderView(LayoutInflater.from(MainActivity.instance).inflate(R.layout.list_blank, null));
        lvmsg.addHeaderView(getCommentHeadView());
        lvmsg.addHeaderView(getPriseHeadView());
        adapter=new SessionAdapter();
        lvmsg.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Builds a swipe menu with one delete item, so the menu index for delete is 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
                        0xCE)));
                openItem.setWidth(LocalDisplay.dp2px(90));
                openItem.setTitle("删除");
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
            }
        };
        lvmsg.setMenuCreator(creator);
        lvmsg.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // The delete request is sent with the entry's sender id before the row is
                        // removed, and the local removal does not wait for the server reply.
                        send_del(listSession.get(position).getSenderId());
                        listSession.remove(position);
                        adapter.notifyDataSetChanged();
                        break;
                }
                return false;
            }
        });

        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.material_style_ptr_frame);
        final MaterialHeader header = new MaterialHeader(getActivity());
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, LocalDisplay.dp2px(15), 0, LocalDisplay.dp2px(10));
        header.setPtrFrameLayout(mPtrFrameLayout);
        // Keeps the refresh header up for at least 1000 ms and takes 500 ms to close it.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setDurationToCloseHeader(500);
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);
        mPtrFrameLayout.setPinContent(true);
        // Starts a refresh 100 ms after setup, which loads page 1 through onRefreshBegin when the
        // list first appears.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 100);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return isRush;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                adapter.notifyDataSetChanged();
                onRefresh();
            }
        });
    }

    @Override
    protected void initUI() {}

    /**
     * Posts the sender id to the delete endpoint; on success the reply is parsed only to show the
     * server message when it reports failure. A parse error is only logged and a network error
     * shows a toast; in neither case is the removed row restored.
     */
    public void send_del(String userID){
        HashMap<String, String> params=new HashMap<>();
        params.put("entity.sender.id",userID);
        MyhttpClient.post(MainActivity.instance, UrlConfig.DEL_CHAT_ITEM, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try{
                    String response=responseInfo.result;
                    MyLog.i("删除消息返回",response);
                    Gson gson=new Gson();
                    BaseListModel<ChatList> result=gson.fromJson(response,new TypeToken<BaseListModel<ChatList>>(){}.getType());
                    if(!result.isSuccess()){
                        result.showMsg(MainActivity.instance);
                    }
                }catch (JsonSyntaxException e){
                    MyLog.i("json解析错误",e.toString());
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtil.show(MainActivity.instance,MainActivity.instance.getResources().getString(R.string.network_error));
            }
        });
    }

    /**
     * Inflates the comment header and keeps its badge in tv_comment_num; a click opens
     * CommentActivity and hides the badge until the next search response sets it again.
     */
    private View getCommentHeadView() {
        View view = inflater.inflate(R.layout.list_msg_head_1, null);
        tv_comment_num = (TextView) view.findViewById(R.id.tv_num);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.instance.baseStartActivity(new Intent(MainActivity.instance, CommentActivity.class));
                tv_comment_num.setVisibility(View.INVISIBLE);
            }
        });
        return view;
    }

    /**
     * Same as the comment header, but for praise: it hides tv_prise_num and then opens
     * PriseActivity.
     */
    private View getPriseHeadView() {
        View view = inflater.inflate(R.layout.list_msg_head_2, null);
        tv_prise_num = (TextView) view.findViewById(R.id.tv_num);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_prise_num.setVisibility(View.INVISIBLE);
                MainActivity.instance.baseStartActivity(new Intent(MainActivity.instance, PriseActivity.class));
            }
        });
        return view;
    }

    @Override
    protected void setListener() {
        lvmsg.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    // getCount includes the three headers, so with 20 sessions the count is 23 and
                    // load-more fires when index 22 is the last visible row. With no sessions the
                    // count is 3, and a fully visible list triggers load-more on every idle stop.
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        if (lvmsg.getLastVisiblePosition() == (lvmsg.getCount() - 1)) {
                            onLoadMore();
                        }
                        if (lvmsg.getFirstVisiblePosition() == 0) {
                            isRush = true;
                        } else {
                            isRush = false;
                        }
                        break;
                    // Any moving state blocks pull-to-refresh until the list stops at the top
                    // again.
                    default:
                        isRush = false;
                        break;
                }
            }
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {}
        });
        lvmsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i){
                    // Positions 0 to 2 are the header rows; their own click listeners handle them,
                    // so nothing happens here.
                    case 0:
                    case 1:
                    case 2:
                        break;
                    default:
                        // Converts a list position to a data index, e.g. a tap on position 5 opens
                        // listSession entry 2.
                        int position=i-3;
                        view.findViewById(R.id.tv_num).setVisibility(View.INVISIBLE);
                        Intent intent=new Intent(MainActivity.instance, ChatActivity.class);
                        // Zeroing readTimes keeps the badge hidden when getView redraws the row,
                        // not only in the view that was tapped.
                        listSession.get(position).setReadTimes(0);
                        intent.putExtra("uid",listSession.get(position).getSenderId());
                        intent.putExtra("head_img",listSession.get(position).getHeadImgUrl());
                        intent.putExtra("nickname",listSession.get(position).getSender());
                        MainActivity.instance.baseStartActivity(intent);
                        break;
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Refresh always restarts at page 1, so the response replaces the list instead of
        // appending to it.
        page = 1;
        send_serch_message();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request; send_serch_message may then refuse it when it passes
        // pageCount.
        page++;
        send_serch_message();
    }

    private void send_serch_message(){
        HashMap<String, String> params=new HashMap<>();
        // With pageCount 3, a load-more that raises page to 4 stops here, ends the refresh header
        // and sends nothing. page is not lowered on this path, so further load-more calls keep
        // exceeding pageCount until a refresh resets it.
        if(pageCount>0&&page>pageCount){
            ToastUtil.show(MainActivity.instance,"没有更多数据");
            onLoad();
            return;
        }else{
            params.put("entityQuery.paging.page",String.valueOf(page));
        }
        MyhttpClient.post(MainActivity.instance, UrlConfig.SEARCH_MESSAGE_LIST, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The refresh header is ended before the isAdded check, so the indicator is closed
                // even when the rest of the callback is skipped.
                onLoad();
                if(!isAdded())return;
                MainActivity.instance.dismissDialog();
                try{
                    String response=responseInfo.result;
                    MyLog.i("我的消息返回",response);
                    Gson gson=new Gson();
                    // The reply model carries total, commemts, praise and messages, each read
                    // below.
                    BaseModel<String> result=gson.fromJson(response,new TypeToken<BaseModel<String>>(){}.getType());
                    if(result.isSuccess()){
                        // The overall unread total is passed to the activity, which uses it in
                        // setNewNum.
                        MainActivity.instance.setNewNum(result.total);
                        // The list is cleared only for page 1, after the response is known to be
                        // successful, so a failed refresh keeps the old rows.
                        if(page==1)listSession.clear();
                        // The badge is shown with its count only when the count is positive; GONE
                        // hides it otherwise.
                        if(result.commemts.getReadTimes()>0){
                            tv_comment_num.setText(String.valueOf(result.commemts.getReadTimes()));
                            tv_comment_num.setVisibility(View.VISIBLE);
                        }else {
                            tv_comment_num.setVisibility(View.GONE);
                        }
                        if(result.praise.getReadTimes()>0){
                            tv_prise_num.setText(String.valueOf(result.praise.getReadTimes()));
                            tv_prise_num.setVisibility(View.VISIBLE);
                        }else {
                            tv_prise_num.setVisibility(View.GONE);
                        }
                        // pageCount is overwritten by every message in turn, so it ends with the
                        // value of the last one; an empty page leaves it unchanged.
                        for (int i=0;i<result.messages.size();i++){
                            listSession.add(result.messages.get(i));
                            pageCount=result.messages.get(i).getPageCount();
                        }
                        adapter.notifyDataSetChanged();
                    }else{
                        result.showMsg(MainActivity.instance);
                        // Stepping back lets the next load-more ask for the same page again; page
                        // 1 is never lowered.
                        if(page>1)page--;
                    }
                }catch (JsonSyntaxException e){
                    MyLog.i("json解析错误",e.toString());
                    if(page>1)page--;
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                onLoad();
                // The page is rolled back before the isAdded check, so the counter stays
                // consistent even when the fragment has been detached.
                if(page>1)page--;
                if(!isAdded())return;
                ToastUtil.show(MainActivity.instance,getResources().getString(R.string.network_error));
                MainActivity.instance.dismissDialog();
            }
        });
    }
    /**
     * Ends the pull-to-refresh animation; it is called on every path that finishes a search.
     */
    private void onLoad() {
        mPtrFrameLayout.refreshComplete();
    }

    /**
     * Adapter over listSession alone; positions here start at the first session, because the
     * ListView places the header views ahead of it.
     */
    public class SessionAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return listSession==null?0:listSession.size();
        }
        @Override
        public Object getItem(int position) {
            return listSession.get(position);
        }
        @Override
        public long getItemId(int position) {
            // The row id is just the position, so ids change when a row is deleted.
            return position;
        }
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {

                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_msg, null);
                holder.head_img= (ImageView) view.findViewById(R.id.iv_headimg);
                holder.nickName= (TextView) view.findViewById(R.id.tv_nickname);
                holder.chatMsg= (TextView) view.findViewById(R.id.tv_content);
                holder.chatDate= (TextView) view.findViewById(R.id.tv_time);
                holder.chatNum= (TextView) view.findViewById(R.id.tv_num);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.nickName.setText(listSession.get(position).getSender());
            holder.chatMsg.setText(listSession.get(position).getContent());
            holder.chatNum.setText(String.valueOf(listSession.get(position).getReadTimes()));
            holder.chatDate.setText(listSession.get(position).getMsgTime());
            ImageLoadUtil.load_img_head(listSession.get(position).getHeadImgUrl(), holder.head_img);
            // INVISIBLE rather than GONE keeps the badge's space, so row layout does not shift
            // when the count drops to 0.
            if(listSession.get(position).getReadTimes()>0) {
                holder.chatNum.setVisibility(View.VISIBLE);
            }else{
                holder.chatNum.setVisibility(View.INVISIBLE);
            }
            return view;
        }
        public final class ViewHolder {
            public TextView nickName, chatMsg, chatDate,chatNum;
            public ImageView head_img;
            public View ll_main;
        }
    }
}
