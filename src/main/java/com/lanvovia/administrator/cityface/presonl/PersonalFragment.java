/*
 * Shows a profile screen: a header with avatar, nickname, description and cover image sits above
 * one list, which shows either the profile owner's posts or their topics, with server paging,
 * pull-to-refresh, praise, delete and share. The profile is the signed-in user's unless a live
 * UserContentActivity instance exists; then that activity's fields fill the header and supply
 * userid for every request. Network callbacks fill the two static lists and post message 103 to
 * the handler, whose initMyUI swaps in the right adapter, recolors the two tab labels and ends the
 * refresh animation. The flag field chooses which list onRefresh and onLoadMore fetch, while page
 * and pageCount track paging for that list. Row clicks store the tapped index in the shared
 * position field, which the praise and delete callbacks later use to update that row.
 */
package com.lanvovia.administrator.cityface.presonl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvovia.administrator.cityface.MainActivity;
import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseActivity;
import com.lanvovia.administrator.cityface.base.BaseFragment;
import com.lanvovia.administrator.cityface.config.TemDate;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.message.ChatActivity;
import com.lanvovia.administrator.cityface.model.BaseListModel;
import com.lanvovia.administrator.cityface.model.BaseModel;
import com.lanvovia.administrator.cityface.model.Content;
import com.lanvovia.administrator.cityface.model.ImageUrl;
import com.lanvovia.administrator.cityface.model.MyTopic;
import com.lanvovia.administrator.cityface.model.Topic;
import com.lanvovia.administrator.cityface.topic.ContentDetailActivity;
import com.lanvovia.administrator.cityface.topic.ContentListActivity;
import com.lanvovia.administrator.cityface.topic.ImagePagerActivity;
import com.lanvovia.administrator.cityface.topic.UserContentActivity;
import com.lanvovia.administrator.cityface.ui.DialogShare;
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
import java.util.Random;

/**
 * Acts as its own click listener for the header views and as the XListView listener, so onRefresh
 * and onLoadMore serve the list's own gestures and also the calls made from onClick and the
 * PtrFrameLayout handler.
 */
public class PersonalFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {

    private TextView tvedpreson;
    private TextView tvcontentnum;
    private TextView tvtopicnum;
    private XListView lv_my;
    private ImageView ivheadimg;
    private TextView tvnickname;
    private TextView tvcontent;
    private TopicAdapter topicAdapter;
    /**
     * Set to the newest instance at the end of onCreateView so other code can reach the fragment
     * statically; nothing here clears it.
     */
    public static PersonalFragment instance;
    private Handler mHandler;
    /**
     * Static, so every instance of this fragment shares one posts list: ContentAdapter reads it,
     * send_serch_content fills it, and send_del and send_prise change its rows in place.
     */
    private static ArrayList<Content> listContent = new ArrayList<Content>();
    /**
     * Static topic rows shared by every instance, read by TopicAdapter and filled by
     * send_serch_topic.
     */
    private static ArrayList<MyTopic> listTopic = new ArrayList<MyTopic>();
    DialogShare mDialogShare;
    private ContentAdapter contentAdapter;
    /**
     * Index of the post row last tapped for praise or for the more menu. send_prise and send_del
     * read it when their responses arrive, so it has to name the same row until then.
     */
    private int position;
    private ImageView iv_cover;
    /**
     * Two distinct values for flag, CONTENT being 17 and TOPIC 18; the code only compares them.
     */
    private static final int CONTENT = 17;
    private static final int TOPIC = CONTENT + 1;
    /**
     * Selects the list mode. onRefresh, onLoadMore and initMyUI test it against CONTENT and treat
     * any other value as TOPIC.
     */
    private int flag = CONTENT;
    /**
     * Page to request next, starting at 1. onLoadMore raises it and a failed load lowers it again,
     * but never below 1.
     */
    public int page = 1;
    /**
     * Total pages taken from the first row of the last non-empty result. 0 means not yet known,
     * which turns off the no-more-data check.
     */
    public int pageCount = 0;
    private View iv_set;
    private ImageView iv_news;
    Random random;
    /**
     * True only while the list rests at its top. The PtrHandler returns it from checkCanDoRefresh,
     * so pull-to-refresh starts only when the first position is showing.
     */
    private boolean isRush = true;
    private boolean isupdate = true;// 是否需要更新布局
    protected PtrFrameLayout mPtrFrameLayout;
    private View tv_line;
    /**
     * Id of the profile on screen, set by updateUserinfo or updateOhterUserinfo and sent as
     * customerId in every query.
     */
    public String userid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_personal, container, false);
        initData();
        findViewById(mView);
        initUI();
        setListener();
        instance = this;
        return mView;
    }

    /**
     * Creates the objects that the later setup steps need. Both adapters take their LayoutInflater
     * from getActivity when they are built, so this must run while the fragment is attached.
     */
    protected void initData() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 103 is the only one handled. Every path that changes list data or
                // profile fields sends it so that initMyUI redraws.
                switch (msg.what) {
                    case 103:
                        initMyUI();
                        break;
                    default:
                        break;
                }
            }
        };
        contentAdapter = new ContentAdapter();
        topicAdapter = new TopicAdapter();
        random = new Random();
    }

    /**
     * Builds the list's header stack and the pull-to-refresh container. Three headers go above the
     * rows: a blank spacer, the profile header and another spacer. They are added before any
     * adapter is set, because the adapter only arrives later in initMyUI.
     */
    protected void findViewById(View view) {
        lv_my = (XListView) view.findViewById(R.id.lv_my);
        /**
         * 添加相应布局
         */
        lv_my.addHeaderView(LayoutInflater.from(MainActivity.instance).inflate(R.layout.list_blank, null));
        lv_my.addHeaderView(getPersonalHeadView());

        lv_my.setXListViewListener(this);
        // XListView's own pull gestures start off. Refreshing is done by the surrounding
        // PtrFrameLayout, and load-more is switched on later by initMyUI or send_serch_topic once
        // pageCount exceeds 1.
        lv_my.setPullRefreshEnable(false);
        lv_my.setPullLoadEnable(false);
        lv_my.addHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.list_blank, null));
        // The fragment layout wraps the list in this PtrFrameLayout; the Material-style header
        // built below carries its refresh animation.
        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.material_style_ptr_frame);

        // header
        final MaterialHeader header = new MaterialHeader(getActivity());
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, LocalDisplay.dp2px(15), 0, LocalDisplay.dp2px(10));
        header.setPtrFrameLayout(mPtrFrameLayout);

        // The header stays up for at least 1000 ms per refresh and closes over 500 ms. A refresh
        // that ends sooner, such as the immediate refreshComplete from initMyUI, still shows the
        // header for that time.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setDurationToCloseHeader(500);
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);
        mPtrFrameLayout.setPinContent(false);
        // 初始化的时候刷新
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
                isupdate = true;
                onRefresh();
                initUI();
                send_serch_number();
            }
        });
    }

    /**
     * Inflates the profile header layout and binds its views into the fragment fields through
     * initialize; findViewById calls this before the list has an adapter.
     */
    private View getPersonalHeadView() {
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.personal_list_head, null);
        initialize(headView);
        return headView;
    }

    /**
     * Picks whose profile to show. When a UserContentActivity instance exists and is not
     * finishing, that user's data fills the header, the message icon shows, and the settings and
     * edit controls hide. Otherwise the signed-in user's data is used with the opposite
     * visibility. Both branches set userid before any request reads it.
     */
    protected void initUI() {

        if (UserContentActivity.instance != null && !UserContentActivity.instance.isFinishing()) {
            updateOhterUserinfo();
            iv_news.setVisibility(View.VISIBLE);
            iv_set.setVisibility(View.GONE);
            tvedpreson.setVisibility(View.GONE);
        } else {
            iv_set.setVisibility(View.VISIBLE);
            tvedpreson.setVisibility(View.VISIBLE);
            iv_news.setVisibility(View.GONE);
            updateUserinfo();
        }

        // Posts the redraw instead of calling initMyUI directly, so it runs on a later pass of the
        // main looper that created the handler.
        mHandler.sendEmptyMessage(103);
    }

    /**
     * Wires the header controls to onClick and follows scrolling to keep isRush current.
     */
    protected void setListener() {
        tvedpreson.setOnClickListener(this);
        tvcontentnum.setOnClickListener(this);
        tvtopicnum.setOnClickListener(this);
        iv_set.setOnClickListener(this);
        iv_news.setOnClickListener(this);
        lv_my.setOnScrollListener(new AbsListView.OnScrollListener() {


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // isRush becomes true only when scrolling has stopped with position 0, the first
                // spacer header, in view. While the list is dragged or flung it is false, which
                // blocks pull-to-refresh. The last-visible check has an empty body, so reaching
                // the bottom does nothing here; paging goes through XListView's onLoadMore.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (lv_my.getLastVisiblePosition() == (lv_my.getCount() - 1)) {
                        }
                        if (lv_my.getFirstVisiblePosition() == 0) {
                            isRush = true;
                        } else {
                            isRush = false;
                        }
                        break;
                    default:
                        isRush = false;
                        break;
                }
            }

        });
    }

    public void updateUserinfo() {
        // TemDate is read fresh for each field, so the header shows whatever user info it holds at
        // the time of the call.
        userid = TemDate.getInstance().getUserInfo().getId();
        tvnickname.setText(TemDate.getInstance().getUserInfo().getNickname());
        tvcontent.setText(TemDate.getInstance().getUserInfo().getDescription());
        ImageLoadUtil.load_img_head(TemDate.getInstance().getImageUrl(), ivheadimg);
        if (TemDate.getInstance().personalUrl != null
                && !TemDate.getInstance().personalUrl.equals("")) {
            ImageLoadUtil.load_img_big(TemDate.getInstance().personalUrl, iv_cover);
        } else {
            // Math.abs of nextInt modulo 3 gives 0, 1 or 2; for example 7 gives 1 and so
            // cover_default_2. If nextInt returns Integer.MIN_VALUE, Math.abs leaves it negative,
            // the remainder is -2, no case matches and the cover stays as it was.
            int s = Math.abs(random.nextInt()) % 3;
            switch (s) {
                case 0:
                    ImageLoadUtil.load_img_big("Drawable://" + R.drawable.cover_default_1, iv_cover);
                    break;
                case 1:
                    ImageLoadUtil.load_img_big("Drawable://" + R.drawable.cover_default_2, iv_cover);
                    break;
                case 2:
                    ImageLoadUtil.load_img_big("Drawable://" + R.drawable.cover_default_3, iv_cover);
                    break;
            }
        }
    }

    /**
     * Works like updateUserinfo but reads the other user's id, name, description, avatar and cover
     * from public fields of UserContentActivity.instance, so initUI calls it only after checking
     * that the instance exists.
     */
    public void updateOhterUserinfo() {
        userid = UserContentActivity.instance.userid;
        tvnickname.setText(UserContentActivity.instance.username);
        tvcontent.setText(UserContentActivity.instance.content);
        ImageLoadUtil.load_img_head(UserContentActivity.instance.headimg, ivheadimg);
        if (UserContentActivity.instance.coverimg != null
                && !UserContentActivity.instance.coverimg.equals("")) {
            ImageLoadUtil.load_img_big(UserContentActivity.instance.coverimg, iv_cover);
        } else {
            // Same random choice of default cover as in updateUserinfo, with the same remainder
            // cases.
            int s = Math.abs(random.nextInt()) % 3;
            switch (s) {
                case 0:
                    ImageLoadUtil.load_img_big("Drawable://" + R.drawable.cover_default_1, iv_cover);
                    break;
                case 1:
                    ImageLoadUtil.load_img_big("Drawable://" + R.drawable.cover_default_2, iv_cover);
                    break;
                case 2:
                    ImageLoadUtil.load_img_big("Drawable://" + R.drawable.cover_default_3, iv_cover);
                    break;
            }
        }
    }

    /**
     * Binds the header views. All of them come from personal_list_head, so they live inside the
     * list header, not in the fragment layout.
     */
    private void initialize(View view) {
        iv_set = view.findViewById(R.id.iv_set);
        ivheadimg = (ImageView) view.findViewById(R.id.iv_headimg);
        tvnickname = (TextView) view.findViewById(R.id.tv_nickname);
        tvcontent = (TextView) view.findViewById(R.id.tv_content);
        tvedpreson = (TextView) view.findViewById(R.id.tv_ed_preson);
        tvcontentnum = (TextView) view.findViewById(R.id.tv_content_num);
        tvtopicnum = (TextView) view.findViewById(R.id.tv_topic_num);
        iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
        iv_news = (ImageView) view.findViewById(R.id.iv_news);
        tv_line = view.findViewById(R.id.tv_line);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_content_num:
                listContent.clear();
                flag = CONTENT;
                onRefresh();
                isupdate = true;
                initMyUI();
                break;
            case R.id.tv_topic_num:
                listTopic.clear();
                flag = TOPIC;
                onRefresh();
                isupdate = true;
                initMyUI();
                break;
            case R.id.iv_set:
                ((BaseActivity) getActivity()).baseStartActivity(new Intent(getActivity(), SetingActivity.class));
                break;
            // Opens a chat with the profile owner, taking avatar and name from
            // UserContentActivity.instance. initUI shows this icon only when that instance was
            // found.
            case R.id.iv_news:
                Intent intent = new Intent(getActivity(),ChatActivity.class);
                intent.putExtra("uid",userid);
                intent.putExtra("head_img", UserContentActivity.instance.headimg);
                intent.putExtra("nickname",UserContentActivity.instance.username);
                ((BaseActivity)getActivity()).baseStartActivity(intent);
                break;

            case R.id.tv_ed_preson:
                ((BaseActivity) getActivity()).baseStartActivity(new Intent(getActivity(), PersonalModifyActivity.class));
                break;
        }
    }

    /**
     * 删除文章
     *
     * @param strId
     */
    private void send_del(String strId) {
        // Posts the post id as entity.id with a progress dialog up. On success the row at position
        // is removed from listContent; position was set by the more-menu click that offered
        // delete.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("entity.id", strId);
        ((BaseActivity) getActivity()).showDialog();
        MyhttpClient.post(getActivity(), UrlConfig.DEL_CONTENT, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Callbacks can arrive after the fragment is detached, when getActivity returns
                // null, so the handling stops early.
                if (!isAdded()) return;
                ((BaseActivity) getActivity()).dismissDialog();
                try {
                    String response = responseInfo.result;
                    MyLog.i("删除文章返回", response);
                    BaseModel<Object> result = new Gson().fromJson(response, new TypeToken<BaseModel<Object>>() {
                    }.getType());
                    if (result.isSuccess()) {
                        listContent.remove(position);
                        contentAdapter.notifyDataSetChanged();
                        ToastUtil.show(getActivity(), "删除成功");
                    } else {
                        // showMsg on the wrapper reports the server's failure on the host
                        // activity; listContent is left unchanged.
                        result.showMsg((BaseActivity) getActivity());
                    }
                } catch (JsonSyntaxException e) {
                    MyLog.i("json解析错误", e.toString());
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (!isAdded()) return;
                ToastUtil.show(getActivity(), getResources().getString(R.string.network_error));
                ((BaseActivity) getActivity()).dismissDialog();
            }
        });
    }

    /**
     * 获取我的文章
     */
    private void send_serch_content() {
        // Loads one page of the profile's posts. When pageCount is known and page has passed it,
        // for example page 4 with pageCount 3, no request is sent: a no-more-data toast shows and
        // onLoad stops the list footer.
        HashMap<String, String> params = new HashMap<String, String>();
        if (pageCount > 0 && page > pageCount) {

            ToastUtil.show(getActivity(), "没有更多数据");
            onLoad();

        } else {
            params.put("customerId", userid);
            // The page number goes out as a string under the paging key, and customerId is
            // whichever profile initUI chose.
            params.put("entityQuery.paging.page", String.valueOf(page));
            MyhttpClient.post(getActivity(), UrlConfig.MY_SEARCH_CONTENT, params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // onLoad runs before the isAdded check, so the XListView indicators
                            // stop even after the fragment has left.
                            onLoad();
                            if (isAdded()) {
                                ((BaseActivity) getActivity()).dismissDialog();
                                try {
                                    String response = responseInfo.result;
                                    MyLog.i("我的动态返回", response);
                                    BaseListModel<Content> result = new Gson().fromJson(response,
                                            new TypeToken<BaseListModel<Content>>() {
                                            }.getType());
                                    if (result.isSuccess()) {
                                        // Only a successful page 1 replaces the rows; a failure
                                        // keeps the old ones, as the topic list does.
                                        if (page == 1) {
                                            listContent.clear();
                                        }
                                        // Rows are appended, so page 2 and later extend the rows
                                        // loaded by earlier pages.
                                        for (int i = 0; i < result.getData().size(); i++) {
                                            listContent.add(result.getData().get(i));
                                        }
                                        // The page total travels on each row. Only the first row
                                        // of a non-empty page updates it, so an empty page keeps
                                        // the old pageCount.
                                        if (result.getData().size() > 0) {
                                            pageCount = result.getData().get(0).getPageCount();
                                        }
                                        // Redraws through the handler; initMyUI also turns
                                        // load-more on when pageCount is above 1.
                                        mHandler.sendEmptyMessage(103);
                                    } else {
                                        result.showMsg((BaseActivity) getActivity());
                                        // Undoes the increment from onLoadMore so the same page is
                                        // requested next time, while page 1 stays 1. For example,
                                        // a failed page 3 sets page back to 2.
                                        if (page > 1) page--;
                                    }
                                } catch (JsonSyntaxException e) {
                                    MyLog.i("json解析错误", e.toString());
                                    if (page > 1) page--;
                                }
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            if (isAdded()) {
                                onLoad();
                                // The same rollback as for a failed reply, applied when the
                                // request itself fails.
                                if (page > 1) page--;
                                ToastUtil.show(getActivity(), getResources().getString(R.string.network_error));
                                ((BaseActivity) getActivity()).dismissDialog();
                            }
                        }
                    });
        }

    }

    /**
     * 获取我的话题
     */
    private void send_serch_topic() {
        // Uses the same paging as send_serch_content but for the profile's topics. On success it
        // also hides tv_line and sets load-more directly from pageCount.
        HashMap<String, String> params = new HashMap<String, String>();
        if (pageCount > 0 && page > pageCount) {

            ToastUtil.show(getActivity(), "没有更多数据");
            onLoad();

        } else {
            params.put("customerId", userid);
            params.put("entityQuery.paging.page", String.valueOf(page));
            MyhttpClient.post(getActivity(), UrlConfig.MY_SEARCH_TOPIC, params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            onLoad();
                            if (isAdded()) {
                                ((BaseActivity) getActivity()).dismissDialog();
                                try {
                                    String response = responseInfo.result;
                                    MyLog.i("我的话题返回", response);
                                    BaseListModel<MyTopic> result = new Gson().fromJson(response,
                                            new TypeToken<BaseListModel<MyTopic>>() {
                                            }.getType());
                                    if (result.isSuccess()) {
                                        if (page == 1) {
                                            listTopic.clear();
                                        }
                                        // tv_line becomes invisible but keeps its space here,
                                        // while initMyUI makes it gone in post mode.
                                        tv_line.setVisibility(View.INVISIBLE);
                                        for (int i = 0; i < result.getData().size(); i++) {
                                            listTopic.add(result.getData().get(i));
                                        }
                                        if (result.getData().size() > 0) {
                                            // Topic rows expose the page total as a field, and it
                                            // is read from the first row only, as for posts.
                                            pageCount = result.getData().get(0).pageCount;
                                        }
                                        // With pageCount at 1 or 0 there is nothing past page 1,
                                        // so the footer is turned off.
                                        if (pageCount > 1) {
                                            lv_my.setPullLoadEnable(true);
                                        } else {
                                            lv_my.setPullLoadEnable(false);
                                        }
                                        mHandler.sendEmptyMessage(103);
                                    } else {
                                        result.showMsg((BaseActivity) getActivity());
                                        if (page > 1) page--;
                                    }
                                } catch (JsonSyntaxException e) {
                                    MyLog.i("json解析错误", e.toString());
                                    if (page > 1) page--;
                                }
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            if (isAdded()) {
                                onLoad();
                                if (page > 1) page--;
                                ToastUtil.show(getActivity(), getResources().getString(R.string.network_error));
                                ((BaseActivity) getActivity()).dismissDialog();
                            }

                        }
                    });
        }

    }

    /**
     * 发帖数量
     */
    private void send_serch_number() {
        // Fetches the profile's post and topic totals for the two tab labels. Only the
        // pull-to-refresh handler calls it, so the counts update on each pull.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("customerId", userid);
        MyhttpClient.post(getActivity(), UrlConfig.SEARCH_NUMBERS, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        onLoad();
                        if (isAdded()) {
                            ((BaseActivity) getActivity()).dismissDialog();
                            try {
                                String response = responseInfo.result;
                                MyLog.i("我的数量返回", response);
                                BaseModel<MyTopic> result = new Gson().fromJson(response,
                                        new TypeToken<BaseModel<MyTopic>>() {
                                        }.getType());
                                if (result.isSuccess()) {
                                    // The totals are read from fields on the BaseModel wrapper
                                    // itself, not from its data.
                                    tvtopicnum.setText(result.sbujects + "个话题");
                                    tvcontentnum.setText(result.articles + "条动态");
                                } else {
                                    result.showMsg((BaseActivity) getActivity());
                                }
                            } catch (JsonSyntaxException e) {
                                MyLog.i("json解析错误", e.toString());
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (isAdded()) {
                            onLoad();
                            ToastUtil.show(getActivity(), getResources().getString(R.string.network_error));
                            ((BaseActivity) getActivity()).dismissDialog();
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Resets to page 1 and fetches the active list. pageCount is not reset, but page 1 always
        // passes the limit check because it cannot exceed a positive pageCount. In topic mode
        // onLoad stops the indicators before the request; in post mode they stop when the response
        // or the no-more-data branch calls onLoad.
        page = 1;
        if (flag == CONTENT) {
            send_serch_content();
        } else {
            onLoad();
            send_serch_topic();
        }
    }

    @Override
    public void onLoadMore() {
        // page is raised before the request and lowered again if the request fails, so a failed
        // load can be retried at the same page.
        page++;
        if (flag == CONTENT) {
            send_serch_content();
        } else {
            onLoad();
            send_serch_topic();
        }
    }

    /**
     * 查看大图
     *
     * @param position
     * @param mContent
     */
    private void startImagePagerActivity(int position, Content mContent) {
        // Copies every image URL of the post into an array for ImagePagerActivity, which gets it
        // with the start index under two extras keys. The list rows always pass index 0, which
        // opens the first image.
        String[] imageUrls = new String[mContent.getImages().size()];
        for (int i = 0; i < mContent.getImages().size(); i++) {
            imageUrls[i] = mContent.getImages().get(i).imageUrl;
        }
        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
        intent.putExtra("com.nostra13.example.universalimageloader.IMAGES", imageUrls);
        intent.putExtra("com.nostra13.example.universalimageloader.IMAGE_POSITION", position);
        startActivity(intent);
    }

    /**
     * Applies the current state to the screen: it ends the PtrFrameLayout refresh, turns load-more
     * on only when pageCount is above 1, colors the active tab label and refreshes its adapter.
     * The resource lookups run only while the fragment is attached.
     */
    private void initMyUI() {


        mPtrFrameLayout.refreshComplete();
        if (pageCount > 1) {
            lv_my.setPullLoadEnable(true);
        } else {
            lv_my.setPullLoadEnable(false);
        }
        if (isAdded()) {
            if (flag == CONTENT) {
                tvcontentnum.setTextColor(getResources().getColor(R.color.text_yellow));
                tvtopicnum.setTextColor(getResources().getColor(R.color.text_grey));
                // The adapter is set only when isupdate is true, and the flag is then cleared.
                // Later calls just notify, which keeps the list's scroll position; setting
                // isupdate beforehand is how tab switches and pulls force the swap.
                if (isupdate) {
                    lv_my.setAdapter(contentAdapter);
                    isupdate = false;
                }
                contentAdapter.notifyDataSetChanged();
                tv_line.setVisibility(View.GONE);
            } else {
                tvcontentnum.setTextColor(getResources().getColor(R.color.text_grey));
                tvtopicnum.setTextColor(getResources().getColor(R.color.text_yellow));
                if (isupdate) {
                    lv_my.setAdapter(topicAdapter);
                    isupdate = false;
                }
                topicAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Binds listContent rows to item_content views. The clickable parts of each row carry the row
     * index as a tag and get new listeners on every bind, since a recycled view may have shown
     * another row.
     */
    public class ContentAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public ContentAdapter() {
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return listContent.size();
        }

        @Override
        public Content getItem(int position) {
            return listContent.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; nothing here looks rows up by id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder = null;
            // A row's views are looked up once per inflation and kept in a holder set as its tag;
            // recycled rows reuse that holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_content, null);
                mHolder = new ViewHolder();
                mHolder.ivheadimg = (ImageView) convertView.findViewById(R.id.iv_headimg);
                mHolder.tvnickname = (TextView) convertView.findViewById(R.id.tv_nickname);
                mHolder.tvcreattime = (TextView) convertView.findViewById(R.id.tv_creat_time);
                mHolder.ivcontent = (ImageView) convertView.findViewById(R.id.iv_content);
                mHolder.tvconetent = (TextView) convertView.findViewById(R.id.tv_conetent);
                mHolder.tvcomentnum = (TextView) convertView.findViewById(R.id.tv_coment_num);
                mHolder.tvprisenum = (TextView) convertView.findViewById(R.id.tv_prise_num);
                mHolder.ivmore = (ImageView) convertView.findViewById(R.id.iv_more);
                mHolder.rl_content = convertView.findViewById(R.id.rl_content);
                mHolder.ll_main = convertView.findViewById(R.id.ll_main);
                mHolder.iv_prise = convertView.findViewById(R.id.iv_prise);
                mHolder.ll_prise = convertView.findViewById(R.id.ll_prise);
                mHolder.tv_picture = (TextView) convertView.findViewById(R.id.tv_picture);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            mHolder.ll_prise.setTag(position);
            // Stores the tapped index in the fragment's position before sending, because
            // send_prise's callback updates listContent at position.
            mHolder.ll_prise.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int ii = (Integer) v.getTag();
                    PersonalFragment.this.position = ii;
                    send_prise(listContent.get(ii).getId());
                }
            });
            mHolder.ivmore.setTag(position);
            // Opens the share dialog with the post text and its first image URL, or null when it
            // has no images. Only when the shown profile's userid equals the signed-in user's id
            // does the dialog's report label become a delete action carrying the post id.
            mHolder.ivmore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int ii = (Integer) v.getTag();
                    PersonalFragment.this.position = ii;
                    Content mContent = listContent.get(ii);
                    if (mContent.getImages().size() > 0) {
                        mDialogShare = new DialogShare(getActivity(), mContent.getContent(),
                                mContent.getImages().get(0).imageUrl);
                    } else {
                        mDialogShare = new DialogShare(getActivity(), mContent.getContent(), null);
                    }
                    if (userid.equals(TemDate.getInstance().getUserInfo().getId())) {
                        mDialogShare.tv_report.setVisibility(View.VISIBLE);
                        mDialogShare.tv_report.setText("删除");
                        mDialogShare.tv_report.setTag(mContent.getId());
                        mDialogShare.tv_report.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mDialogShare.dismiss();
                                String strid = (String) v.getTag();
                                send_del(strid);
                            }
                        });
                    }
                    mDialogShare.show();
                }
            });
            mHolder.ll_main.setTag(position);
            // Tapping the row body opens ContentDetailActivity with the whole post passed as a
            // Parcelable under key.
            mHolder.ll_main.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    int ii = (Integer) v.getTag();
                    Intent intent1 = new Intent(getActivity(), ContentDetailActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putParcelable("key", listContent.get(ii));
                    intent1.putExtras(mBundle);
                    ((BaseActivity) getActivity()).baseStartActivity(intent1);
                }
            });
            mHolder.rl_content.setTag(position);
            // Tapping the image area opens the full-screen viewer at the first image.
            mHolder.rl_content.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int ii = (Integer) v.getTag();
                    startImagePagerActivity(0, listContent.get(ii));
                }
            });
            mHolder.tvnickname.setText(listContent.get(position).getNickname());
            mHolder.tvcreattime.setText(listContent.get(position).getPublishTime());
            mHolder.tvconetent.setText(listContent.get(position).getContent());
            mHolder.tvprisenum.setText(String.valueOf(listContent.get(position).getPraiseTimes()));
            mHolder.tvcomentnum
                    .setText(String.valueOf(listContent.get(position).getCommentTimes()));
            ImageLoadUtil.load_img_head(listContent.get(position).getHeadImgUrl(), mHolder.ivheadimg);
            // A non-zero praiseAndShare marks the post as praised by this user, which selects both
            // the count and the icon; send_prise sets it to 1 or 0.
            if (listContent.get(position).getPraiseAndShare() != 0) {
                mHolder.tvprisenum.setSelected(true);
            } else {
                mHolder.tvprisenum.setSelected(false);
            }
            // With no images the thumbnail and the image-count badge are hidden. Otherwise the
            // first image shows and the badge gives the count, for example 3 for three images.
            if (listContent.get(position).getImages().size() > 0) {
                ImageLoadUtil.load_img_list(listContent.get(position).getImages().get(0).imageUrl,
                        mHolder.ivcontent);
                mHolder.tv_picture.setText(String.valueOf(listContent.get(position).getImages().size()));
                mHolder.tv_picture.setVisibility(View.VISIBLE);
                mHolder.ivcontent.setVisibility(View.VISIBLE);
            } else {
                mHolder.tv_picture.setVisibility(View.GONE);
                mHolder.ivcontent.setVisibility(View.GONE);
            }
            if (listContent.get(position).getPraiseAndShare() == 0) {
                mHolder.iv_prise.setSelected(false);
            } else {
                mHolder.iv_prise.setSelected(true);
            }
            return convertView;
        }

        public final class ViewHolder {
            public ImageView ivheadimg;
            public TextView tvnickname;
            public TextView tvcreattime;
            public ImageView ivcontent;
            public TextView tvconetent;
            public TextView tvcomentnum;
            public TextView tvprisenum;
            public ImageView ivmore;
            public View rl_content;
            public View ll_main;
            public View iv_prise;
            public View ll_prise;
            public TextView tv_picture;
        }
    }

    /**
     * Binds listTopic rows to item_my_topic views, tagging and rebinding them the same way as
     * ContentAdapter.
     */
    public class TopicAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public TopicAdapter() {
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return listTopic.size();
        }

        @Override
        public MyTopic getItem(int position) {
            return listTopic.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_my_topic, null);
                mHolder = new ViewHolder();
                mHolder.ivcover = (ImageView) convertView.findViewById(R.id.iv_cover);
                mHolder.tvtopicname = (TextView) convertView.findViewById(R.id.tv_topic_name);
                mHolder.tvcontentnum = (TextView) convertView.findViewById(R.id.tv_content_num);
                mHolder.ll_main = convertView.findViewById(R.id.ll_main);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            mHolder.ll_main.setTag(position);
            mHolder.ll_main.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Builds a Topic from the row's id, title and customer and passes it as a
                    // Parcelable under topic_id to ContentListActivity.
                    Intent intent = new Intent(getActivity(), ContentListActivity.class);
                    int ii = (Integer) v.getTag();
                    Topic mTopic = new Topic();
                    mTopic.setId(listTopic.get(ii).getId());
                    mTopic.setTitle(listTopic.get(ii).getTitle());
                    mTopic.setCustomer(listTopic.get(ii).getCustomer());
                    mTopic.setNoReadNum(27717);
                    Bundle mBundle = new Bundle();
                    mBundle.putParcelable("topic_id", mTopic);
                    intent.putExtras(mBundle);
                    ((BaseActivity) getActivity()).baseStartActivity(intent);
                }
            });
            // 设置值
            mHolder.tvtopicname.setText(listTopic.get(position).getTitle());
            // The label shows how many posts have been published under the topic.
            mHolder.tvcontentnum.setText("已发布" + listTopic.get(position).getArticles() + "条动态");
            ImageLoadUtil.load_img_big(listTopic.get(position).getSubjectImgUrl(),
                    mHolder.ivcover);
            return convertView;
        }

        public final class ViewHolder {
            private ImageView ivcover;
            private TextView tvtopicname;
            private TextView tvcontentnum;
            private View ll_main;
        }
    }

    /**
     * Stops both XListView indicators and sets its last-refresh label. Each fetch outcome and the
     * no-more-data branch call it.
     */
    private void onLoad() {
        lv_my.stopRefresh();
        lv_my.stopLoadMore();
        lv_my.setRefreshTime("刚刚");
    }

    /**
     * 点击点赞
     *
     * @param articleId
     */
    private void send_prise(String articleId) {
        // Toggles praise for one post. The server's data is true when the post is now praised and
        // false when the praise was removed. The row at position then has its count moved by one
        // and praiseAndShare set to match; for example, a count of 5 becomes 6 with praiseAndShare
        // 1 on praise.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("entity.article.id", articleId);
        ((BaseActivity) getActivity()).showDialog();
        MyhttpClient.post(getActivity(), UrlConfig.PRISE_AND_CANCEL, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (!isAdded()) return;
                        ((BaseActivity) getActivity()).dismissDialog();
                        try {
                            String response = responseInfo.result;
                            MyLog.i("点赞返回", response);
                            BaseModel<Boolean> result = new Gson().fromJson(response,
                                    new TypeToken<BaseModel<Boolean>>() {
                                    }.getType());
                            // Only a successful reply touches the row, and the adapter is notified
                            // in both branches so the count and icons redraw.
                            if (result.isSuccess()) {
                                if (result.getData()) {
                                    ToastUtil.show(getActivity(), "成功点赞");
                                    listContent.get(position).setPraiseTimes(
                                            listContent.get(position).getPraiseTimes() + 1);
                                    listContent.get(position).setPraiseAndShare(1);
                                    contentAdapter.notifyDataSetChanged();
                                } else {
                                    ToastUtil.show(getActivity(), "成功取消点赞");
                                    listContent.get(position).setPraiseTimes(
                                            listContent.get(position).getPraiseTimes() - 1);
                                    listContent.get(position).setPraiseAndShare(0);
                                    contentAdapter.notifyDataSetChanged();

                                }
                            } else {
                                result.showMsg((BaseActivity) getActivity());
                            }
                        } catch (JsonSyntaxException e) {
                            MyLog.i("json解析错误", e.toString());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                        if (!isAdded()) return;
                        ToastUtil.show(getActivity(), getResources().getString(R.string.network_error));
                        ((BaseActivity) getActivity()).dismissDialog();
                    }
                });
    }
}
