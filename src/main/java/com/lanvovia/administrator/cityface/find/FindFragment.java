/*
 * Shows two swipeable pages, a hot-topic list and a paged recommended-topic list, under one
 * pull-to-refresh frame whose refresh reloads whichever page flag selects. onCreateView must run
 * initData, findViewById, initUI and setListener in that order, because each step reads fields the
 * earlier ones fill, and the tab cursor is placed only after the first layout pass has given the
 * header a width. Each loader posts through MyhttpClient, parses the reply with Gson into a list
 * that one of the two inner adapters reads, and then calls notifyDataSetChanged. Scroll listeners
 * keep isRush current, so a pull starts only while a list sits at its top. Follow and unfollow
 * taps pass their row through the shared position field to the reply handlers.
 */
package com.lanvovia.administrator.cityface.find;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvovia.administrator.cityface.MainActivity;
import com.lanvovia.administrator.cityface.R;
import com.lanvovia.administrator.cityface.base.BaseFragment;
import com.lanvovia.administrator.cityface.config.UrlConfig;
import com.lanvovia.administrator.cityface.model.Banner;
import com.lanvovia.administrator.cityface.model.BaseListModel;
import com.lanvovia.administrator.cityface.model.BaseModel;
import com.lanvovia.administrator.cityface.model.Content;
import com.lanvovia.administrator.cityface.model.HotTopic;
import com.lanvovia.administrator.cityface.model.MaxImage;
import com.lanvovia.administrator.cityface.model.Topic;
import com.lanvovia.administrator.cityface.topic.ContentDetailActivity;
import com.lanvovia.administrator.cityface.topic.ContentListActivity;
import com.lanvovia.administrator.cityface.topic.HotContentListActivity;
import com.lanvovia.administrator.cityface.utils.ImageLoadUtil;
import com.lanvovia.administrator.cityface.utils.LocalDisplay;
import com.lanvovia.administrator.cityface.utils.MyLog;
import com.lanvovia.administrator.cityface.utils.MyhttpClient;
import com.lanvovia.administrator.cityface.utils.ToastUtil;
import com.lanvovia.administrator.cityface.view.SlideShowView;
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
import java.util.List;

/**
 * Registered as the XListView listener of the recommended list, so that list's refresh and
 * load-more gestures arrive in onRefresh and onLoadMore below.
 */
public class FindFragment extends BaseFragment implements XListView.IXListViewListener {
    /**
     * Static, so the hot topics are shared by every instance and outlive this fragment's view; a
     * newly created view shows the last fetched rows at once, before its own request returns.
     */
    private static ArrayList<HotTopic> listHotTopic = new ArrayList<HotTopic>();
    /**
     * flag holds one of these two Boolean objects, and initFlagUI compares it with ==, which
     * checks references, so flag must only be given these constants or autoboxed values, never a
     * Boolean built with new.
     */
    private final static Boolean HOT = true;
    private final static Boolean RECOMMEND = false;

    private ImageView imageView;// 动画图片
    private TextView textView1, textView2;
    private ViewPager viewPager;// 页卡内容
    private ViewPagerAdapter adapter;
    private List<View> lists = new ArrayList<View>();// Tab页面列表
    private View viewHot, viewRecommend;// 各个页卡
    /**
     * Cover data from the last successful hot reply; static, so initUI can fill the header of a
     * rebuilt view before any request, and null until the first such reply.
     */
    private static MaxImage maxImages;
    /**
     * Set by initeCursor once the header row has a width and zero before that; offSet + bmWidth is
     * also the distance the cursor slides between the two tabs.
     */
    private int offSet = 0;// 动画图片偏移量
    /**
     * onPageSelected compares the new page with this value to pick the slide direction and decide
     * whether to switch flag; initeCursor resets it to 0.
     */
    private int currentItem = 0;// 当前页卡编号
    private Bitmap cursor;// 动画图片
    private Matrix matrix = new Matrix();
    private Animation animation;
    /**
     * Width in pixels of the cursor bitmap, set in initeCursor; it feeds both the offSet formula
     * and the slide distance.
     */
    private int bmWidth;
    private View top_ly;

    /**
     * Chooses what initFlagUI loads; it starts at HOT, which matches the ViewPager's first page.
     */
    private Boolean flag = HOT;
    /**
     * Row index of the last follow or unfollow tap; send_flow and send_unflow read it when their
     * reply arrives, not when the tap happened.
     */
    private int position;
    /**
     * Created in initData and read by RecommendTopicAdapter; page 1 replaces its contents and
     * later pages append to it.
     */
    private ArrayList<Topic> listTopic;
    /**
     * Banners from the latest successful recommend reply; the slideshow click indexes into it, so
     * it stays null until such a reply.
     */
    private ArrayList<Banner> recommentBanner;

    private SlideShowView slideshowView;
    private XListView lv_recommend;
    private ListView lv_hot;
    private HotTopicAdapter hotAdapter;
    private RecommendTopicAdapter recommendAdapter;
    private Handler mHandler;

    private LayoutInflater inflater;

    private TextView tv_nickname;
    private ImageView maxImage, maxHeadImg;

    /**
     * Guards the pre-draw listener so initeCursor runs once for each created view.
     */
    private boolean isMeasured = false;
    /**
     * Written by the scroll listeners of both lists, so the list that stopped scrolling last
     * decides; checkCanDoRefresh returns it to the pull frame.
     */
    private boolean isRush = true; // 用户是否可以下拉刷新,当listview在最顶部的时候才执行
    /**
     * One-based page number sent with the recommend request; onLoadMore raises it before sending
     * and failures step it back.
     */
    private int page = 1;
    /**
     * Total recommend pages reported by the server; 0 means not known yet, which lets
     * send_recommend send any page.
     */
    private int pageCount = 0;


    // material design
    protected PtrFrameLayout mPtrFrameLayout;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find, container, false);
        // Stored before initUI because getHotHeadView, getRecommendHeadView and both adapter
        // constructors read this field.
        this.inflater = inflater;
        // Order matters: initData builds listTopic and mHandler used by the adapters and
        // initFlagUI, and findViewById fills viewHot, viewRecommend and mPtrFrameLayout, which
        // initUI and setListener then read.
        if (isAdded()) {
            initData();
            findViewById(view);
            initUI();
            setListener();
            // Reset for each new view so the cursor is measured again against this layout.
            isMeasured = false;
            ViewTreeObserver vto = textView1.getViewTreeObserver();
            // Widths are 0 before layout, so the cursor is placed on the first pre-draw pass, when
            // top_ly has its real width.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                public boolean onPreDraw() {
                    if (!isMeasured && isAdded()) {
                        isMeasured = true;
                        initeCursor();
                    }
                    // Returning true lets the frame draw; the listener stays registered but does
                    // nothing after the first pass.
                    return true;
                }
            });
        }
        return view;
    }


    /**
     * The Handler is created here on the main thread, so its messages run there and may touch the
     * adapters. Message 105 empties the hot list, 106 appends the Topic list carried in obj to
     * listTopic, and 107 empties listTopic; each case then notifies its adapter so the rows
     * redraw.
     */
    @SuppressWarnings("unchecked")
    protected void initData() {
        listTopic = new ArrayList<Topic>();
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 105:
                        // Clears the static list, so the hot rows of every instance empty as well.
                        listHotTopic.clear();
                        hotAdapter.notifyDataSetChanged();
                        break;
                    case 106:
                        // obj must be an ArrayList; another type throws ClassCastException here,
                        // and wrong element types fail only later when rows read Topic fields.
                        ArrayList<Topic> dat = (ArrayList<Topic>) msg.obj;
                        for (int i = 0; i < dat.size(); i++) {
                            listTopic.add(dat.get(i));
                        }
                        recommendAdapter.notifyDataSetChanged();
                        break;
                    case 107:
                        listTopic.clear();
                        recommendAdapter.notifyDataSetChanged();
                        break;
                }
            }

        };
    }

    /**
     * Inflates the two page views through MainActivity's inflater with no parent and hands them to
     * ViewPagerAdapter in order, so page 0 is hot and page 1 is recommend; onPageSelected and the
     * two tab taps rely on that order.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void findViewById(View view) {
        imageView = (ImageView) view.findViewById(R.id.cursor);
        textView1 = (TextView) view.findViewById(R.id.textView1);
        textView2 = (TextView) view.findViewById(R.id.textView2);
        top_ly = view.findViewById(R.id.top_ly);
        mPtrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.material_style_ptr_frame);

        viewHot = MainActivity.instance.getLayoutInflater().inflate(
                R.layout.viewpage_hot, null);
        viewRecommend = MainActivity.instance.getLayoutInflater().inflate(
                R.layout.viewpage_recommend, null);

        // A view made again for this fragment (back from the back stack) starts from no pages.
        lists.clear();
        lists.add(viewHot);
        lists.add(viewRecommend);
        // A new adapter over the refilled lists is built for each view, so the pager never shows
        // page views from an earlier view.
        adapter = new ViewPagerAdapter(lists);

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        viewPager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int arg0) {
                        // The work runs only when the page really changes: initFlagUI switches the
                        // tab colors and starts a load, then autoRefresh shows the pull header,
                        // whose onRefreshBegin calls initFlagUI again.
                        switch (arg0) {
                            case 0:
                                if (currentItem == 1) {
                                    // Slides the cursor from the second tab back to its start.
                                    // Example: offSet 145 and bmWidth 60 make it start 205 px to
                                    // the right and end at 0.
                                    animation = new TranslateAnimation(offSet * 1 + bmWidth, 0, 0, 0);
                                    flag = HOT;
                                    initFlagUI();
                                    mPtrFrameLayout.autoRefresh();
                                }
                                break;
                            case 1:
                                if (currentItem == 0) {
                                    // Mirror of the case above: the cursor moves from 0 to offSet
                                    // + bmWidth, 205 px in the same example.
                                    animation = new TranslateAnimation(0, offSet * 1 + bmWidth, 0, 0);
                                    flag = RECOMMEND;
                                    initFlagUI();
                                    mPtrFrameLayout.autoRefresh();
                                }
                                break;
                        }
                        // Saved after the switch so the next selection compares against the page
                        // now shown.
                        currentItem = arg0;
                        animation.setDuration(150);
                        animation.setFillAfter(true);// 表示动画执行完毕后将留在执行完动画的位置
                        imageView.startAnimation(animation);// 是用animation开始对图片操作
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }
                });

        // Tab taps only move the pager; the load, the colors and the cursor slide all follow from
        // onPageSelected.
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(0);
            }
        });
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });
    }

    /**
     * Scales the header width by 7/6, takes away two cursor widths and splits the rest in four
     * with integer division. Example: top_ly 600 px and a 60 px cursor give win_width 700 and
     * offSet (700 - 120) / 4 = 145, so the cursor sits 145 px in.
     */
    private void initeCursor() {
        cursor = BitmapFactory.decodeResource(getResources(), R.drawable.cursor);
        bmWidth = cursor.getWidth();

        int top_width = top_ly.getWidth();

        int win_width = top_width * 7 / 6;
        offSet = (win_width - bmWidth * 2) / 4;
        // The shift is applied to the image matrix; the TranslateAnimations in onPageSelected move
        // the view and add on top of it.
        matrix.setTranslate(offSet, 0);
        imageView.setImageMatrix(matrix);
        // The cursor is back over the first tab, so currentItem must say 0 to keep the next slide
        // direction right.
        currentItem = 0;
    }


    /**
     * initHotHeadUI here fills the hot header from the static maxImages, if a reply has already
     * set it, before any request of this view.
     */
    @Override
    protected void initUI() {
        initHot();
        initRecommend();
        initHotHeadUI();
    }

    /**
     * Every refresh starts again at page 1, including when the recommend tab is chosen after
     * load-more had moved page forward.
     */
    private void initFlagUI() {
        page = 1;
        // Loads and color changes run only while attached, since getResources needs a host.
        if (isAdded()) {
            // Reference comparison against the constant; see the note on HOT.
            if (flag == HOT) {
                send_serch_hot_system();
                textView1.setTextColor(getResources().getColor(R.color.text_yellow));
                textView2.setTextColor(getResources().getColor(R.color.text_black));
            } else {
                // 107 goes through mHandler, so listTopic is emptied on a later turn of the main
                // loop rather than at once; the success handler also clears it when page is 1.
                mHandler.sendEmptyMessage(107);
                send_recommend();
                textView1.setTextColor(getResources().getColor(R.color.text_black));
                textView2.setTextColor(getResources().getColor(R.color.text_yellow));
            }
        }

    }

    /**
     * Configures the Material pull header on mPtrFrameLayout. The spinner stays at least 1000 ms and takes 500 ms to close; pinned content
     * stays still while the header draws over it.
     */
    protected void setListener() {

        // header
        final MaterialHeader header = new MaterialHeader(getActivity());
        // The color list comes from a resource array and drives the spinner colors of the Material
        // header.
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, LocalDisplay.dp2px(15), 0, LocalDisplay.dp2px(10));
        // The header is given the frame here and also added below as a UI handler, so it receives
        // pull progress and refresh state changes.
        header.setPtrFrameLayout(mPtrFrameLayout);

        // The spinner stays up at least 1000 ms even when a reply comes back sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setDurationToCloseHeader(500);
        mPtrFrameLayout.setHeaderView(header);
        mPtrFrameLayout.addPtrUIHandler(header);
        mPtrFrameLayout.setPinContent(true);

        // Starts the first load 100 ms after setup through the same refresh path a pull uses, so
        // the initial fetch shows the header spinner and ends in initFlagUI.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 100);

        // Every refresh, pulled or automatic, goes through initFlagUI and so loads the page that
        // flag selects.
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                initFlagUI();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                // False while the last scrolled list is away from its top or still moving, which
                // blocks a pull from starting.
                return isRush;
            }
        });
    }

    private void initHot() {
        // The hot list lives inside the page view inflated in findViewById, so that must have run
        // first.
        lv_hot = (ListView) viewHot.findViewById(R.id.lv_hot);
        // Two headers come before the topics, a blank spacer and the cover header, so adapter row
        // 0 is ListView position 2.
        lv_hot.addHeaderView(LayoutInflater.from(MainActivity.instance).inflate(R.layout.list_blank, null));
        lv_hot.addHeaderView(getHotHeadView());
        hotAdapter = new HotTopicAdapter();
        // The adapter reads listHotTopic directly; the static list may already hold rows from an
        // earlier view, and the call below draws them.
        lv_hot.setAdapter(hotAdapter);
        hotAdapter.notifyDataSetChanged();
        lv_hot.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                // Pulling is allowed only when scrolling stops with position 0, the blank header,
                // at least partly visible; touch scrolling and flings always block it.
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        if (lv_hot.getLastVisiblePosition() == lv_hot.getCount() - 1) {

                        }
                        if (lv_hot.getFirstVisiblePosition() == 0) {
                            isRush = true;
                        } else {
                            isRush = false;
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        isRush = false;
                        break;
                    case SCROLL_STATE_FLING:
                        isRush = false;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

    }

    private void initRecommend() {
        // Found inside the recommend page view from findViewById.
        lv_recommend = (XListView) viewRecommend.findViewById(R.id.lv_recommend);
        lv_recommend.addHeaderView(LayoutInflater.from(MainActivity.instance).inflate(R.layout.list_blank, null));
        lv_recommend.setXListViewListener(this);
        // XListView's own load-more starts off; send_recommend turns it on once the server reports
        // more than one page.
        lv_recommend.setPullLoadEnable(false);
        // XListView's own pull-to-refresh stays off, so refresh comes only from the outer frame.
        lv_recommend.setPullRefreshEnable(false);
        lv_recommend.addHeaderView(getRecommendHeadView());
        // Built after initData, since its getCount reads listTopic.
        recommendAdapter = new RecommendTopicAdapter();
        lv_recommend.setAdapter(recommendAdapter);
        lv_recommend.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                // Same rule as the hot list; both listeners write the shared isRush.
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        if (lv_recommend.getLastVisiblePosition() == lv_recommend.getCount() - 1) {

                        }
                        if (lv_recommend.getFirstVisiblePosition() == 0) {
                            isRush = true;
                        } else {
                            isRush = false;
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        isRush = false;
                        break;
                    case SCROLL_STATE_FLING:
                        isRush = false;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
    }

    /**
     * Keeps the nickname, cover and avatar views in fields so initHotHeadUI can fill them after
     * each hot reply; a tap anywhere on the header opens MouthMaxActivity.
     */
    private View getHotHeadView() {
        View view = inflater.inflate(R.layout.hot_list_head, null);
        tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
        maxImage = (ImageView) view.findViewById(R.id.iv_max_img);
        maxHeadImg = (ImageView) view.findViewById(R.id.iv_headimg);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity.instance.baseStartActivity(new Intent(MainActivity.instance, MouthMaxActivity.class));

            }
        });
        return view;
    }

    /**
     * The slideshow view is kept in a field so send_recommend can hand it banner image URLs after
     * each successful reply.
     */
    private View getRecommendHeadView() {
        View view = inflater.inflate(R.layout.recommend_list_head, null);
        slideshowView = (SlideShowView) view.findViewById(R.id.slideshowView);
        slideshowView.setonclick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.instance, RecommentBannerActivity.class);
                // The clicked view's tag is read as an Integer and used as an index into
                // recommentBanner, whose order matches the image array built in send_recommend.
                int position = (Integer) view.getTag();
                intent.putExtra("topic_id", recommentBanner.get(position).bannerId);

                MainActivity.instance.baseStartActivity(intent);
            }
        });
        return view;
    }


    /**
     * Posts with no parameters and, on success, replaces the whole hot list. Both callbacks close
     * the pull header before the isAdded check, so it closes even for a detached fragment.
     */
    private void send_serch_hot_system() {
        HashMap<String, String> params = new HashMap<String, String>();

        MyhttpClient.post(MainActivity.instance, UrlConfig.HOT_SYSTEM, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        mPtrFrameLayout.refreshComplete();
                        if (isAdded()) {
                            MainActivity.instance.dismissDialog();
                            try {
                                String response = responseInfo.result;
                                MyLog.i("热门系统列表返回", response);
                                BaseListModel<HotTopic> result = new Gson().fromJson(response,
                                        new TypeToken<BaseListModel<HotTopic>>() {
                                        }.getType());
                                // A failed result shows the server message and keeps the old rows;
                                // a JSON error is only logged and also keeps them.
                                if (result.isSuccess()) {
                                    // Cleared first so a refresh replaces rows instead of
                                    // repeating them.
                                    listHotTopic.clear();
                                    for (int i = 0; i < result.getData().size(); i++) {
                                        listHotTopic.add(result.getData().get(i));
                                    }
                                    hotAdapter.notifyDataSetChanged();
                                    // Stored in the static field and then shown at once through
                                    // initHotHeadUI.
                                    maxImages = result.maxImages;
                                    initHotHeadUI();

                                } else {
                                    result.showMsg(MainActivity.instance);
                                }

                            } catch (JsonSyntaxException ex) {
                                MyLog.i("json解析错误", ex.toString());
                            }
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Network failures close the header too, then show a toast only while
                        // attached.
                        mPtrFrameLayout.refreshComplete();
                        if (isAdded()) {
                            ToastUtil.show(MainActivity.instance,
                                    getResources().getString(R.string.network_error));
                            MainActivity.instance.dismissDialog();
                        }
                    }
                });

    }

    /**
     * Does nothing until a reply has set maxImages; the cover is center-cropped, and the cover and
     * avatar go through ImageLoadUtil's mid and head loaders.
     */
    private void initHotHeadUI() {
        if (maxImages != null) {
            tv_nickname.setText(maxImages.getNickname() + "    占领了封面");
            maxImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoadUtil.load_img_mid(maxImages.getMaxImgUrl(), maxImage);
            ImageLoadUtil.load_img_head(maxImages.getCustomerImgUrl(), maxHeadImg);
        }
    }


    // TODO 热门达人未使用
    private void send_serch_hot_user() {
        // Unlike send_serch_hot_system, this appends to listHotTopic without clearing it and does
        // not close the pull header.
        HashMap<String, String> params = new HashMap<String, String>();

        MyhttpClient.post(MainActivity.instance, UrlConfig.HOT_USER, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (isAdded()) {
                            MainActivity.instance.dismissDialog();
                            try {
                                String response = responseInfo.result;
                                MyLog.i("热门用户返回", response);
                                BaseListModel<HotTopic> result = new Gson().fromJson(response,
                                        new TypeToken<BaseListModel<HotTopic>>() {
                                        }.getType());
                                if (result.isSuccess()) {
                                    for (int i = 0; i < result.getData().size(); i++) {
                                        listHotTopic.add(result.getData().get(i));
                                    }
                                    hotAdapter.notifyDataSetChanged();
                                } else {
                                    result.showMsg(MainActivity.instance);
                                }


                            } catch (JsonSyntaxException ex) {
                                MyLog.i("json解析错误", ex.toString());
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (isAdded()) {
                            ToastUtil.show(MainActivity.instance,
                                    getResources().getString(R.string.network_error));
                            MainActivity.instance.dismissDialog();
                        }
                    }
                });

    }

    /**
     * pageCount limits page only once it is known. Example: with pageCount 3, onLoadMore raising
     * page to 4 shows the no-more toast and onLoad stops the spinners with no request, and page
     * stays at 4.
     */
    private void send_recommend() {
        HashMap<String, String> params = new HashMap<String, String>();
        if (pageCount > 0 && page > pageCount) {
            ToastUtil.show(MainActivity.instance, "没有更多数据");
            onLoad();
        } else {
            // Only the page number is sent; the reply supplies the topics, the banners and the
            // page count.
            params.put("entityQuery.paging.page", String.valueOf(page));
            MyhttpClient
                    .post(MainActivity.instance, UrlConfig.RECOMMEND_TOPIC, params,
                            new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    // onLoad runs before the isAdded check so the indicators stop
                                    // even for a detached fragment.
                                    onLoad();
                                    if (isAdded()) {
                                        MainActivity.instance.dismissDialog();
                                        try {
                                            String response = responseInfo.result;
                                            MyLog.i("推荐话题返回", response);
                                            BaseListModel<Topic> result = new Gson().fromJson(response,
                                                    new TypeToken<BaseListModel<Topic>>() {
                                                    }.getType());
                                            if (result.isSuccess()) {
                                                // Page 1 replaces the list and later pages append.
                                                // Example: after page 1 gives 10 topics, onLoadMore
                                                // fetches page 2 and its topics follow those 10.
                                                if (page == 1) {
                                                    listTopic.clear();
                                                }
                                                for (int i = 0; i < result.getData().size(); i++) {
                                                    listTopic.add(result.getData().get(i));
                                                }
                                                recommendAdapter.notifyDataSetChanged();
                                                // Banner URLs are copied in order, so slide i
                                                // matches recommentBanner index i, which the
                                                // slideshow click reads.
                                                String[] images = new String[result.banner.size()];
                                                for (int i = 0; i < result.banner.size(); i++) {
                                                    images[i] = result.banner.get(i).getBannerImgUrl();
                                                }
                                                // Replaced on every successful page, including
                                                // load-more pages, so the banners always come from
                                                // the latest reply.
                                                recommentBanner = result.banner;

                                                // The count is read from the first topic's own
                                                // field; an empty page keeps the old value.
                                                if (result.getData().size() > 0) {
                                                    pageCount = result.getData().get(0).pageCount;
                                                }

                                                // Load-more turns on when the server reports 2 or
                                                // more pages; only initRecommend sets it back to
                                                // false, when a view is built.
                                                if (pageCount > 1) {
                                                    lv_recommend.setPullLoadEnable(true);
                                                }
                                                slideshowView.GetListImg(images);
                                            } else {
                                                result.showMsg(MainActivity.instance);
                                                // A failed result steps page back so the next
                                                // load-more asks again for the page that failed.
                                                if (page > 1) page--;
                                            }


                                        } catch (JsonSyntaxException ex) {
                                            MyLog.i("json解析错误", ex.toString());
                                            // A parse error rolls page back the same way, and the
                                            // list stays as it was.
                                            if (page > 1) page--;
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    onLoad();
                                    // Rolled back before the isAdded check so the counter stays
                                    // right when detached. Example: onLoadMore moved page from 1
                                    // to 2; a failure returns it to 1 and the next load-more asks
                                    // for 2 again.
                                    if (page > 1) page--;
                                    if (isAdded()) {
                                        ToastUtil.show(MainActivity.instance,
                                                getResources().getString(R.string.network_error));
                                        MainActivity.instance.dismissDialog();
                                    }
                                }
                            });
        }
    }

    /**
     * Called by XListView for its own pull; with page 1, the reply replaces listTopic.
     */
    @Override
    public void onRefresh() {
        page = 1;
        send_recommend();
    }

    @Override
    public void onLoadMore() {
        page++;
        send_recommend();
    }

    /**
     * Stops every spinner, whichever control started it: both XListView indicators and the outer
     * frame's header, and it also sets the XListView's refresh time label.
     */
    private void onLoad() {
        lv_recommend.stopRefresh();
        lv_recommend.stopLoadMore();
        mPtrFrameLayout.refreshComplete();
        lv_recommend.setRefreshTime("刚刚");
        mPtrFrameLayout.refreshComplete();
    }


    /**
     * Reads the static listHotTopic directly, so every change to that list must be followed by
     * notifyDataSetChanged. Positions here are adapter positions and do not count the two list
     * headers.
     */
    public class HotTopicAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public HotTopicAdapter() {
            // Takes the fragment's inflater, which onCreateView stores before initUI builds this
            // adapter.
            this.mInflater = FindFragment.this.inflater;
        }

        public int getCount() {
            return listHotTopic.size();
        }

        public HotTopic getItem(int i) {
            return listHotTopic.get(i);
        }

        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position_m, View convertView, ViewGroup parent) {
            // The holder caches only the views found when a row is inflated; the content slots and
            // their images are looked up again on every call.
            ViewHolder holder = null;
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.item_hot_topic, null);

                holder = new ViewHolder();

                holder.tvtitle = (TextView) convertView.findViewById(R.id.tv_title);

                holder.tvnum = (TextView) convertView.findViewById(R.id.tv_num);

                holder.ivtopicimg = (ImageView) convertView.findViewById(R.id.iv_topic_img);

                holder.fl_num = convertView.findViewById(R.id.fl_num);

                holder.ll_topic = convertView.findViewById(R.id.ll_topic);

                holder.tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each tag holds the row position so the shared click listeners can find the topic.
            holder.tv_tip.setTag(position_m);

            holder.tvtitle.setTag(position_m);

            holder.ivtopicimg.setTag(position_m);

            holder.ll_topic.setTag(position_m);

            // Row 0 opens HotPictureActivity with no topic id; every other row opens its own
            // topic's content list.
            if (position_m == 0) {
                holder.ll_topic.setOnClickListener(hotPictureOnclick);

                holder.tvtitle.setOnClickListener(hotPictureOnclick);
                holder.tv_tip.setOnClickListener(hotPictureOnclick);
            } else {
                holder.ll_topic.setOnClickListener(topicOnclick);

                holder.tvtitle.setOnClickListener(topicOnclick);

                holder.tv_tip.setOnClickListener(topicOnclick);
            }
            holder.ll_content_0 = convertView.findViewById(R.id.ll_content_0);
            holder.ll_content_1 = convertView.findViewById(R.id.ll_content_1);
            holder.ll_content_2 = convertView.findViewById(R.id.ll_content_2);
            holder.ll_content_3 = convertView.findViewById(R.id.ll_content_3);
            holder.ll_content_4 = convertView.findViewById(R.id.ll_content_4);
            holder.ll_content_5 = convertView.findViewById(R.id.ll_content_5);
            holder.ll_content_6 = convertView.findViewById(R.id.ll_content_6);
            holder.ll_content_7 = convertView.findViewById(R.id.ll_content_7);
            // Each slot with an image gets its article id as tag for contentOnclick. Only slots 0
            // to 7 exist, so images past the eighth are ignored; slots above the image count keep
            // old tags but are hidden below and cannot be tapped.
            for (int j = 0; j < listHotTopic.get(position_m).getArticleImages().size(); j++) {
                switch (j) {
                    case 0:
                        holder.ll_content_0.setTag(listHotTopic.get(position_m).getArticleImages().get(0).getArticleId());
                        break;
                    case 1:
                        holder.ll_content_1.setTag(listHotTopic.get(position_m).getArticleImages().get(1).getArticleId());
                        break;
                    case 2:
                        holder.ll_content_2.setTag(listHotTopic.get(position_m).getArticleImages().get(2).getArticleId());
                        break;
                    case 3:
                        holder.ll_content_3.setTag(listHotTopic.get(position_m).getArticleImages().get(3).getArticleId());
                        break;
                    case 4:
                        holder.ll_content_4.setTag(listHotTopic.get(position_m).getArticleImages().get(4).getArticleId());
                        break;
                    case 5:
                        holder.ll_content_5.setTag(listHotTopic.get(position_m).getArticleImages().get(5).getArticleId());
                        break;
                    case 6:
                        holder.ll_content_6.setTag(listHotTopic.get(position_m).getArticleImages().get(6).getArticleId());
                        break;
                    case 7:
                        holder.ll_content_7.setTag(listHotTopic.get(position_m).getArticleImages().get(7).getArticleId());
                        break;
                }
            }
            holder.iv_content_img_0 = (ImageView) convertView.findViewById(R.id.iv_content_img_0);
            holder.iv_content_img_1 = (ImageView) convertView.findViewById(R.id.iv_content_img_1);
            holder.iv_content_img_2 = (ImageView) convertView.findViewById(R.id.iv_content_img_2);
            holder.iv_content_img_3 = (ImageView) convertView.findViewById(R.id.iv_content_img_3);
            holder.iv_content_img_4 = (ImageView) convertView.findViewById(R.id.iv_content_img_4);
            holder.iv_content_img_5 = (ImageView) convertView.findViewById(R.id.iv_content_img_5);
            holder.iv_content_img_6 = (ImageView) convertView.findViewById(R.id.iv_content_img_6);
            holder.iv_content_img_7 = (ImageView) convertView.findViewById(R.id.iv_content_img_7);

            // Every slot shares one listener, which tells slots apart by the article id in their
            // tags.
            holder.ll_content_0.setOnClickListener(contentOnclick);
            holder.ll_content_1.setOnClickListener(contentOnclick);
            holder.ll_content_2.setOnClickListener(contentOnclick);
            holder.ll_content_3.setOnClickListener(contentOnclick);
            holder.ll_content_4.setOnClickListener(contentOnclick);
            holder.ll_content_5.setOnClickListener(contentOnclick);
            holder.ll_content_6.setOnClickListener(contentOnclick);
            holder.ll_content_7.setOnClickListener(contentOnclick);

            holder.tvtitle.setText("    " + listHotTopic.get(position_m).getContent());
            ImageLoadUtil.load_img_small(listHotTopic.get(position_m).getHotImgUrl(), holder.ivtopicimg);
            // The tip appears only from 7 images up. Example: 6 images hide it, while 9 images
            // show the see_more text.
            if (listHotTopic.get(position_m).getArticleImages().size() < 7) {
                holder.tv_tip.setVisibility(View.GONE);
            } else {
                holder.tv_tip.setVisibility(View.VISIBLE);
                if (listHotTopic.get(position_m).getArticleImages().size() >= 7) {
                    holder.tv_tip.setText(getResources().getString(R.string.see_more));
                }
            }
            // All eight slots are hidden first because a recycled row may still show slots from a
            // topic with more images; the loop then shows one slot per image.
            holder.ll_content_0.setVisibility(View.GONE);
            holder.ll_content_1.setVisibility(View.GONE);
            holder.ll_content_2.setVisibility(View.GONE);
            holder.ll_content_3.setVisibility(View.GONE);
            holder.ll_content_4.setVisibility(View.GONE);
            holder.ll_content_5.setVisibility(View.GONE);
            holder.ll_content_6.setVisibility(View.GONE);
            holder.ll_content_7.setVisibility(View.GONE);

            // Same 8-slot limit as the tag loop, so tags and images stay on the same slots.
            for (int i = 0; i < listHotTopic.get(position_m).getArticleImages().size(); i++) {
                switch (i) {
                    case 0:
                        holder.ll_content_0.setVisibility(View.VISIBLE);
                        ImageLoadUtil.load_img_small(listHotTopic.get(position_m).getArticleImages().get(i).getArticleImgUrl(),
                                holder.iv_content_img_0);
                        break;
                    case 1:
                        holder.ll_content_1.setVisibility(View.VISIBLE);
                        ImageLoadUtil.load_img_small(listHotTopic.get(position_m).getArticleImages().get(i).getArticleImgUrl(),
                                holder.iv_content_img_1);
                        break;
                    case 2:
                        holder.ll_content_2.setVisibility(View.VISIBLE);
                        ImageLoadUtil.load_img_small(listHotTopic.get(position_m).getArticleImages().get(i).getArticleImgUrl(),
                                holder.iv_content_img_2);
                        break;
                    case 3:
                        holder.ll_content_3.setVisibility(View.VISIBLE);
                        ImageLoadUtil.load_img_small(listHotTopic.get(position_m).getArticleImages().get(i).getArticleImgUrl(),
                                holder.iv_content_img_3);
                        break;
                    case 4:
                        holder.ll_content_4.setVisibility(View.VISIBLE);
                        ImageLoadUtil.load_img_small(listHotTopic.get(position_m).getArticleImages().get(i).getArticleImgUrl(),
                                holder.iv_content_img_4);
                        break;
                    case 5:
                        holder.ll_content_5.setVisibility(View.VISIBLE);
                        ImageLoadUtil.load_img_small(listHotTopic.get(position_m).getArticleImages().get(i).getArticleImgUrl(),
                                holder.iv_content_img_5);
                        break;
                    case 6:
                        holder.ll_content_6.setVisibility(View.VISIBLE);
                        ImageLoadUtil.load_img_small(listHotTopic.get(position_m).getArticleImages().get(i).getArticleImgUrl(),
                                holder.iv_content_img_6);
                        break;
                    case 7:
                        holder.ll_content_7.setVisibility(View.VISIBLE);
                        ImageLoadUtil.load_img_small(listHotTopic.get(position_m).getArticleImages().get(i).getArticleImgUrl(),
                                holder.iv_content_img_7);
                        break;
                }
            }
            return convertView;
        }

        /**
         * Stored as the row's tag when the row is inflated and read back for recycled rows.
         */
        public final class ViewHolder {
            public ImageView ivtopicimg, iv_content_img_0, iv_content_img_1, iv_content_img_2, iv_content_img_3,
                    iv_content_img_4, iv_content_img_5, iv_content_img_6, iv_content_img_7;
            public TextView tvtitle, tvnum, tv_tip;
            public View fl_num, ll_content_0, ll_content_1, ll_content_2, ll_content_3,
                    ll_content_4, ll_content_5, ll_content_6, ll_content_7, ll_topic;
        }

        /**
         * The tag is the row position; the topic's id goes out as the topic_id extra.
         */
        private View.OnClickListener topicOnclick = new View.OnClickListener() {
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                Intent intent = new Intent(MainActivity.instance, HotContentListActivity.class);
                intent.putExtra("topic_id", listHotTopic.get(pos).getId());
                MainActivity.instance.baseStartActivity(intent);
            }
        };

        /**
         * Opens the hot-picture screen with no extras; getView binds it only to row 0.
         */
        private View.OnClickListener hotPictureOnclick = new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.instance, HotPictureActivity.class);
                MainActivity.instance.baseStartActivity(intent);
            }
        };

        /**
         * The tag is the String article id set in getView.
         */
        private View.OnClickListener contentOnclick = new View.OnClickListener() {
            public void onClick(View v) {
                String articleId = (String) v.getTag();
                send_content_detail(articleId);
            }
        };

        /**
         * Shows the blocking dialog, fetches the article by id and opens ContentDetailActivity
         * with the first returned Content as the Parcelable "key". An empty result just closes the
         * dialog. It has no isAdded check and takes resources from MainActivity.instance.
         */
        private void send_content_detail(String articleId) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("entity.id", articleId);
            MainActivity.instance.showDialog();
            MyhttpClient.post(MainActivity.instance, UrlConfig.SERCH_ARTICLE, params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            MainActivity.instance.dismissDialog();
                            try {
                                String response = responseInfo.result;
                                MyLog.i("动态详情返回", response);

                                BaseListModel<Content> result = new Gson().fromJson(response,
                                        new TypeToken<BaseListModel<Content>>() {
                                        }.getType());
                                if (result.isSuccess()) {
                                    // Only the first item is used; more items in the reply are
                                    // ignored.
                                    if (result.getData().size() > 0) {
                                        Intent intent = new Intent(MainActivity.instance,
                                                ContentDetailActivity.class);
                                        Bundle mBundle = new Bundle();
                                        mBundle.putParcelable("key",
                                                result.getData().get(0));
                                        intent.putExtras(mBundle);
                                        MainActivity.instance.baseStartActivity(intent);
                                    }
                                } else {
                                    result.showMsg(MainActivity.instance);
                                }

                            } catch (JsonSyntaxException ex) {
                                MyLog.i("json解析错误", ex.toString());
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // On network failure the dialog is closed as well, so it never stays
                            // over the screen.
                            ToastUtil.show(MainActivity.instance,
                                    MainActivity.instance.getResources().getString(R.string.network_error));
                            MainActivity.instance.dismissDialog();
                        }
                    });
        }


    }

    /**
     * Reads listTopic, created in initData, so this adapter can only be built after that method
     * has run.
     */
    public class RecommendTopicAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public RecommendTopicAdapter() {
            // Takes the fragment's inflater, stored in onCreateView before initUI builds this
            // adapter.
            this.mInflater = FindFragment.this.inflater;
        }

        public int getCount() {
            return listTopic.size();
        }

        public Topic getItem(int i) {
            return listTopic.get(i);
        }

        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position_m, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The holder caches only the views found at inflation; slot views are looked up again
            // on each call.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.item_recommend_topic, null);

                holder = new ViewHolder();

                holder.tvtitle = (TextView) convertView.findViewById(R.id.tv_title);

                holder.tv_flowr_num = (TextView) convertView.findViewById(R.id.tv_flowr_num);

                holder.ivtopicimg = (ImageView) convertView.findViewById(R.id.iv_topic_img);

                holder.fl_num = convertView.findViewById(R.id.fl_num);

                holder.ll_topic = convertView.findViewById(R.id.ll_topic);

                holder.tv_flower = (TextView) convertView.findViewById(R.id.tv_flower);

                holder.tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvtitle.setTag(position_m);

            holder.ivtopicimg.setTag(position_m);

            holder.ll_topic.setTag(position_m);

            holder.tv_flower.setTag(position_m);

            // The title, the row and the tip all open the topic's content list through the same
            // listener.
            holder.ll_topic.setOnClickListener(topicOnclick);

            holder.tvtitle.setOnClickListener(topicOnclick);

            holder.ll_content_0 = convertView.findViewById(R.id.ll_content_0);
            holder.ll_content_1 = convertView.findViewById(R.id.ll_content_1);
            holder.ll_content_2 = convertView.findViewById(R.id.ll_content_2);
            holder.ll_content_3 = convertView.findViewById(R.id.ll_content_3);
            holder.ll_content_4 = convertView.findViewById(R.id.ll_content_4);
            holder.ll_content_5 = convertView.findViewById(R.id.ll_content_5);
            holder.ll_content_6 = convertView.findViewById(R.id.ll_content_6);
            holder.ll_content_7 = convertView.findViewById(R.id.ll_content_7);

            holder.tv_tip.setTag(position_m);
            holder.tv_tip.setOnClickListener(topicOnclick);

            // Article ids go into slot tags for contentOnclick; only 8 slots exist, and unused
            // slots are hidden below.
            for (int j = 0; j < listTopic.get(position_m).getArticleImages().size(); j++) {
                switch (j) {
                    case 0:
                        holder.ll_content_0.setTag(listTopic.get(position_m).getArticleImages().get(0).getArticleId());
                        break;
                    case 1:
                        holder.ll_content_1.setTag(listTopic.get(position_m).getArticleImages().get(1).getArticleId());
                        break;
                    case 2:
                        holder.ll_content_2.setTag(listTopic.get(position_m).getArticleImages().get(2).getArticleId());
                        break;
                    case 3:
                        holder.ll_content_3.setTag(listTopic.get(position_m).getArticleImages().get(3).getArticleId());
                        break;
                    case 4:
                        holder.ll_content_4.setTag(listTopic.get(position_m).getArticleImages().get(4).getArticleId());
                        break;
                    case 5:
                        holder.ll_content_5.setTag(listTopic.get(position_m).getArticleImages().get(5).getArticleId());
                        break;
                    case 6:
                        holder.ll_content_6.setTag(listTopic.get(position_m).getArticleImages().get(6).getArticleId());
                        break;
                    case 7:
                        holder.ll_content_7.setTag(listTopic.get(position_m).getArticleImages().get(7).getArticleId());
                        break;
                }
            }
            holder.iv_content_img_0 = (ImageView) convertView.findViewById(R.id.iv_content_img_0);
            holder.iv_content_img_1 = (ImageView) convertView.findViewById(R.id.iv_content_img_1);
            holder.iv_content_img_2 = (ImageView) convertView.findViewById(R.id.iv_content_img_2);
            holder.iv_content_img_3 = (ImageView) convertView.findViewById(R.id.iv_content_img_3);
            holder.iv_content_img_4 = (ImageView) convertView.findViewById(R.id.iv_content_img_4);
            holder.iv_content_img_5 = (ImageView) convertView.findViewById(R.id.iv_content_img_5);
            holder.iv_content_img_6 = (ImageView) convertView.findViewById(R.id.iv_content_img_6);
            holder.iv_content_img_7 = (ImageView) convertView.findViewById(R.id.iv_content_img_7);

            holder.ll_content_0.setOnClickListener(contentOnclick);
            holder.ll_content_1.setOnClickListener(contentOnclick);
            holder.ll_content_2.setOnClickListener(contentOnclick);
            holder.ll_content_3.setOnClickListener(contentOnclick);
            holder.ll_content_4.setOnClickListener(contentOnclick);
            holder.ll_content_5.setOnClickListener(contentOnclick);
            holder.ll_content_6.setOnClickListener(contentOnclick);
            holder.ll_content_7.setOnClickListener(contentOnclick);

            // Example: 0 images shows the tip with content_tip, 1 to 6 images hide it, and 7 or
            // more show it with see_more.
            if (listTopic.get(position_m).getArticleImages().size() > 0 && listTopic.get(position_m).getArticleImages().size() < 7) {
                holder.tv_tip.setVisibility(View.GONE);
            } else {
                holder.tv_tip.setVisibility(View.VISIBLE);
                if (listTopic.get(position_m).getArticleImages().size() == 0) {
                    holder.tv_tip.setText(getResources().getString(R.string.content_tip));
                }
                if (listTopic.get(position_m).getArticleImages().size() >= 7) {
                    holder.tv_tip.setText(getResources().getString(R.string.see_more));
                }
            }

            // isFollow 0 binds the subscribe label and flowOnclick; any other value binds the
            // subscribed label and unflowOnclick. When send_flow or send_unflow flips the value,
            // notifyDataSetChanged rebinds the row here.
            if (listTopic.get(position_m).isFollow == 0) {
                holder.tv_flower.setText("订阅");
                holder.tv_flower.setBackgroundResource(R.drawable.buttun_m_selector);
                holder.tv_flower.setOnClickListener(flowOnclick);
            } else {
                holder.tv_flower.setText("已订阅");
                holder.tv_flower.setBackgroundResource(R.drawable.buttun_m_pressed);
                holder.tv_flower.setOnClickListener(unflowOnclick);
            }

            // All slots are hidden first because a recycled row may still show slots from a topic
            // with more images.
            holder.ll_content_0.setVisibility(View.GONE);
            holder.ll_content_1.setVisibility(View.GONE);
            holder.ll_content_2.setVisibility(View.GONE);
            holder.ll_content_3.setVisibility(View.GONE);
            holder.ll_content_4.setVisibility(View.GONE);
            holder.ll_content_5.setVisibility(View.GONE);
            holder.ll_content_6.setVisibility(View.GONE);
            holder.ll_content_7.setVisibility(View.GONE);

            holder.tvtitle.setText(listTopic.get(position_m).getTitle());
            holder.tv_flowr_num.setText(String.valueOf(listTopic.get(position_m).followTimes));
            if (listTopic.get(position_m).getSubjectImgUrl() == null || listTopic.get(position_m).getSubjectImgUrl().equals("")) {
                ImageLoadUtil.load_img_big("drawable://" + R.mipmap.recommend_default_cover, holder.ivtopicimg);
            } else {
                ImageLoadUtil.load_img_small(listTopic.get(position_m).getSubjectImgUrl(), holder.ivtopicimg);
            }


            // Shows one slot per image up to 8 and loads each image into that slot.
            for (int i = 0; i < listTopic.get(position_m).getArticleImages().size(); i++) {
                switch (i) {
                    case 0:
                        holder.ll_content_0.setVisibility(View.VISIBLE);
                        ImageLoadUtil.load_img_small(listTopic.get(position_m).getArticleImages().get(i).getArticleImgUrl(),
                                holder.iv_content_img_0);
                        break;
                    case 1:
                        holder.ll_content_1.setVisibility(View.VISIBLE);
                        ImageLoadUtil.load_img_small(listTopic.get(position_m).getArticleImages().get(i).getArticleImgUrl(),
                                holder.iv_content_img_1);
                        break;
                    case 2:
                        holder.ll_content_2.setVisibility(View.VISIBLE);
                        ImageLoadUtil.load_img_small(listTopic.get(position_m).getArticleImages().get(i).getArticleImgUrl(),
                                holder.iv_content_img_2);
                        break;
                    case 3:
                        holder.ll_content_3.setVisibility(View.VISIBLE);
                        ImageLoadUtil.load_img_small(listTopic.get(position_m).getArticleImages().get(i).getArticleImgUrl(),
                                holder.iv_content_img_3);
                        break;
                    case 4:
                        holder.ll_content_4.setVisibility(View.VISIBLE);
                        ImageLoadUtil.load_img_small(listTopic.get(position_m).getArticleImages().get(i).getArticleImgUrl(),
                                holder.iv_content_img_4);
                        break;
                    case 5:
                        holder.ll_content_5.setVisibility(View.VISIBLE);
                        ImageLoadUtil.load_img_small(listTopic.get(position_m).getArticleImages().get(i).getArticleImgUrl(),
                                holder.iv_content_img_5);
                        break;
                    case 6:
                        holder.ll_content_6.setVisibility(View.VISIBLE);
                        ImageLoadUtil.load_img_small(listTopic.get(position_m).getArticleImages().get(i).getArticleImgUrl(),
                                holder.iv_content_img_6);
                        break;
                    case 7:
                        holder.ll_content_7.setVisibility(View.VISIBLE);
                        ImageLoadUtil.load_img_small(listTopic.get(position_m).getArticleImages().get(i).getArticleImgUrl(),
                                holder.iv_content_img_7);
                        break;
                }
            }
            return convertView;
        }

        public final class ViewHolder {
            public ImageView ivtopicimg, iv_content_img_0, iv_content_img_1, iv_content_img_2, iv_content_img_3,
                    iv_content_img_4, iv_content_img_5, iv_content_img_6, iv_content_img_7;
            public TextView tvtitle, tv_flowr_num, tv_flower, tv_tip;
            public View fl_num, ll_content_0, ll_content_1, ll_content_2, ll_content_3,
                    ll_content_4, ll_content_5, ll_content_6, ll_content_7, ll_topic;
        }

        /**
         * Passes the whole Topic as a Parcelable under topic_id, while the hot list passes only
         * the id.
         */
        private View.OnClickListener topicOnclick = new View.OnClickListener() {
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                Intent intent = new Intent(MainActivity.instance, ContentListActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putParcelable("topic_id", listTopic.get(pos));
                intent.putExtras(mBundle);
                MainActivity.instance.baseStartActivity(intent);
            }
        };
        /**
         * Saves the row in the fragment's position field before sending, so send_flow's reply
         * knows which row to mark followed.
         */
        private View.OnClickListener flowOnclick = new View.OnClickListener() {
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                FindFragment.this.position = position;
                send_flow(listTopic.get(position).getId());
            }
        };
        /**
         * Mirror of flowOnclick for topics already followed; its reply resets isFollow at the
         * saved position.
         */
        private View.OnClickListener unflowOnclick = new View.OnClickListener() {
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                FindFragment.this.position = position;
                send_unflow(listTopic.get(position).getId());
            }
        };

        /**
         * Same as the hot adapter: the tag is the String article id set in getView.
         */
        private View.OnClickListener contentOnclick = new View.OnClickListener() {
            public void onClick(View v) {
                String articleId = (String) v.getTag();
                send_content_detail(articleId);
            }
        };

        /**
         * Same request and handling as the hot adapter's send_content_detail: dialog, fetch by
         * entity.id, and open the first Content.
         */
        private void send_content_detail(String articleId) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("entity.id", articleId);
            MainActivity.instance.showDialog();
            MyhttpClient.post(MainActivity.instance, UrlConfig.SERCH_ARTICLE, params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            MainActivity.instance.dismissDialog();
                            try {
                                String response = responseInfo.result;
                                MyLog.i("动态详情返回", response);

                                BaseListModel<Content> result = new Gson().fromJson(response,
                                        new TypeToken<BaseListModel<Content>>() {
                                        }.getType());
                                if (result.isSuccess()) {
                                    if (result.getData().size() > 0) {
                                        Intent intent = new Intent(MainActivity.instance,
                                                ContentDetailActivity.class);
                                        Bundle mBundle = new Bundle();
                                        mBundle.putParcelable("key",
                                                result.getData().get(0));
                                        intent.putExtras(mBundle);
                                        MainActivity.instance.baseStartActivity(intent);
                                    }
                                } else {
                                    result.showMsg(MainActivity.instance);
                                }

                            } catch (JsonSyntaxException ex) {
                                MyLog.i("json解析错误", ex.toString());
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            ToastUtil.show(MainActivity.instance,
                                    MainActivity.instance.getResources().getString(R.string.network_error));
                            MainActivity.instance.dismissDialog();
                        }
                    });
        }
    }

    /**
     * 订阅话题
     */
    private void send_flow(String topic_id) {
        // Sends the topic id as subjectId behind the blocking dialog; on success the topic at
        // position is marked followed and the list rebinds. A failed result or a JSON error leaves
        // isFollow unchanged.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("subjectId", topic_id);
        MainActivity.instance.showDialog();
        MyhttpClient.post(MainActivity.instance, UrlConfig.FLOW_SUBJECT, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        MainActivity.instance.dismissDialog();
                        try {

                            String response = responseInfo.result;
                            MyLog.i("话题详情返回", response);
                            BaseModel<String> result = new Gson().fromJson(
                                    response,
                                    new TypeToken<BaseModel<String>>() {
                                    }.getType());
                            if (result.isSuccess()) {
                                // Reads position as it is when the reply arrives, and setting 1
                                // makes getView bind the subscribed label and unflowOnclick.
                                listTopic.get(position).isFollow = 1;
                                recommendAdapter.notifyDataSetChanged();
                                ToastUtil.show(MainActivity.instance, "订阅成功");
                            } else {
                                result.showMsg(MainActivity.instance);
                            }

                        } catch (JsonSyntaxException ex) {
                            MyLog.i("json解析错误", ex.toString());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtil.show(MainActivity.instance,
                                MainActivity.instance.getResources().getString(R.string.network_error));
                        // On network failure the toast appears and the dialog closes; isFollow is
                        // not touched.
                        MainActivity.instance.dismissDialog();
                    }
                });
    }

    /**
     * 取消订阅
     */
    private void send_unflow(String topic_id) {
        // Mirror of send_flow against the cancel endpoint, with the same subjectId parameter and
        // the same reliance on position.
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("subjectId", topic_id);
        MainActivity.instance.showDialog();
        MyhttpClient.post(MainActivity.instance, UrlConfig.FLOW_CANCEL_SUBJECT, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        MainActivity.instance.dismissDialog();
                        try {

                            String response = responseInfo.result;
                            MyLog.i("取消关注返回", response);
                            BaseModel<String> result = new Gson().fromJson(
                                    response,
                                    new TypeToken<BaseModel<String>>() {
                                    }.getType());
                            if (result.isSuccess()) {
                                // Setting 0 makes getView rebind the subscribe label and
                                // flowOnclick for that row.
                                listTopic.get(position).isFollow = 0;
                                recommendAdapter.notifyDataSetChanged();
                                ToastUtil.show(MainActivity.instance, "取消订阅成功");
                            } else {
                                result.showMsg(MainActivity.instance);
                            }

                        } catch (JsonSyntaxException ex) {
                            MyLog.i("json解析错误", ex.toString());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtil.show(MainActivity.instance,
                                MainActivity.instance.getResources().getString(R.string.network_error));
                        // On network failure the toast appears and the dialog closes, so the row
                        // stays marked as followed.
                        MainActivity.instance.dismissDialog();
                    }
                });

    }


}
