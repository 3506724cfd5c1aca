/*
 * Adds pull-to-refresh and load-more to a ListView. Touch moves at the top grow the header's
 * content height; on release, reaching mHeaderHeight calls startRefresh, and a shorter pull
 * collapses the header. Load-more starts from a tap on the footer hint, or from a user scroll that
 * reaches the last row. Each started action sets a busy flag that blocks repeats until the owner
 * calls stopRefresh or stopLoadMore after loading. The view registers itself as its own scroll
 * listener and forwards events to a listener stored by setOnScrollListener.
 */
package com.lanvovia.administrator.cityface.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvovia.administrator.cityface.R;

/**
 * ListView with a pull-to-refresh header (always header row 0, so click positions are one
 * higher than the data) and a load-more footer (the last row, 0 high while load-more is off).
 * Its own scroll listener is internal; one set with setOnScrollListener still gets every event.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener mListener;
    private OnScrollListener mScrollListener;
    /**
     * Tracked so onScroll can tell a user scroll from a layout pass, which arrives while the state
     * is IDLE.
     */
    private int mScrollState = SCROLL_STATE_IDLE;

    private View mHeaderView;
    private View mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    // 拉过这个高度再松手就刷新
    private int mHeaderHeight;
    /**
     * -1 means no touch position is recorded yet.
     */
    private float mLastY = -1;
    private boolean mEnablePullRefresh = true;
    /**
     * True from startRefresh until stopRefresh; it blocks pulling and keeps the header hint at
     * 正在刷新.
     */
    private boolean mPullRefreshing;

    private View mFooterView;
    private TextView mFooterHint;
    private boolean mEnablePullLoad;
    /**
     * True from startLoadMore until stopLoadMore; it stops the same load from starting twice.
     */
    private boolean mPullLoading;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Registers with super directly, because the override below only stores the caller's
        // listener.
        super.setOnScrollListener(this);
        // The threshold is 60 dp, for example 120 px at density 2.
        mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);

        mHeaderView = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
        mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_text);
        mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        // Added before any data rows, which is why it is row 0.
        addHeaderView(mHeaderView);

        mFooterView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_text);
        mFooterHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Added after the header, so it is the last row in totalItemCount.
        addFooterView(mFooterView);
    }

    // 头部和底部不是数据行，不交给 OnItemClickListener（setSelection(0) 仍能回到头部）
    @Override
    public boolean performItemClick(View view, int position, long id) {
        // A false return means a tap on the header or footer never reaches the
        // OnItemClickListener.
        if (view == mHeaderView || view == mFooterView) {
            return false;
        }
        return super.performItemClick(view, position, id);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    /** Shows or hides the load-more footer. */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Only the hint is hidden; startLoadMore also checks mEnablePullLoad, so scrolling cannot
        // load while it is off.
        mFooterHint.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    public void stopRefresh() {
        // Does nothing unless a refresh is running; otherwise it collapses the header back to 0.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderVisibleHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            // Resets the hint from 正在加载... so the next load can be started.
            mFooterHint.setText("查看更多");
        }
    }

    private int getHeaderVisibleHeight() {
        // The header's visible height is its content's layout height in pixels.
        return mHeaderContent.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
        // Negative heights clamp to 0. With mHeaderHeight 120, a height of 130 shows 松开刷新 and 80
        // shows 下拉刷新.
        lp.height = Math.max(height, 0);
        mHeaderContent.setLayoutParams(lp);
        if (mPullRefreshing) {
            mHeaderHint.setText("正在刷新");
        } else {
            mHeaderHint.setText(lp.height >= mHeaderHeight ? "松开刷新" : "下拉刷新");
        }
    }

    private void startRefresh() {
        mPullRefreshing = true;
        // Holds the header open at exactly the threshold height while the refresh runs.
        setHeaderVisibleHeight(mHeaderHeight);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Calls the listener at most once per load, whether the load starts from the footer tap or
        // from scrolling.
        if (mEnablePullLoad && !mPullLoading) {
            mPullLoading = true;
            mFooterHint.setText("正在加载...");
            if (mListener != null) {
                mListener.onLoadMore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates do not move as the header grows, so deltaY follows only
                // the finger.
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Covers a move that arrives without a recorded down event.
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // 在顶部下拉：头部随手指变高（阻力减半）
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // A 40 px finger move down grows the header by 20 px; moving up shrinks it
                    // until it clamps at 0.
                    setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / 2));
                    // Keeps the header row at the top, and returning true stops the list from
                    // scrolling under the pull.
                    setSelection(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 松手：拉够了就刷新，否则收回
                mLastY = -1;
                // When there is no visible header, the release goes straight to the ListView.
                if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > 0) {
                    if (getHeaderVisibleHeight() >= mHeaderHeight) {
                        startRefresh();
                    } else {
                        setHeaderVisibleHeight(0);
                    }
                }
                break;
        }
        // Every event also reaches ListView except a move spent on the pull, which returned above.
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stored and not registered, so this view stays the real scroll listener and forwards
        // events to it.
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // 用户滚到最后一行（加载更多）时加载
        if (mScrollState != SCROLL_STATE_IDLE
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // totalItemCount counts the header and footer. With 20 data rows it is 22, and a first
            // visible 15 with 7 visible rows gives 22 >= 22, so the load starts once the footer
            // row is on screen.
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
