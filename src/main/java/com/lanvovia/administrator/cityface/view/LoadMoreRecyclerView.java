package com.lanvovia.administrator.cityface.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

/**
 * RecyclerView that asks for more when scrolling brings its last item into view while auto
 * load-more is on: once, and again only after notifyMoreFinish.
 */
public class LoadMoreRecyclerView extends RecyclerView {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private LoadMoreListener mListener;
    private boolean mAutoLoadMore;
    private boolean mLoading;

    public LoadMoreRecyclerView(Context context) {
        super(context);
        init();
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // only a scroll down to the end asks, not a layout pass
                if (dy > 0 && mAutoLoadMore && !mLoading && mListener != null && lastVisibleIsLast()) {
                    mLoading = true;
                    mListener.onLoadMore();
                }
            }
        });
    }

    private boolean lastVisibleIsLast() {
        LayoutManager lm = getLayoutManager();
        if (lm == null || lm.getItemCount() == 0) {
            return false;
        }
        int last = -1;
        if (lm instanceof StaggeredGridLayoutManager) {
            for (int p : ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null)) {
                last = Math.max(last, p);
            }
        } else if (lm instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        }
        return last == lm.getItemCount() - 1;
    }

    public void setAutoLoadMoreEnable(boolean enable) {
        mAutoLoadMore = enable;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        mListener = listener;
    }

    /** The last load is done: the rows are shown anew at the next layout; hasMore keeps auto
     *  load-more on or turns it off. */
    public void notifyMoreFinish(boolean hasMore) {
        mAutoLoadMore = hasMore;
        mLoading = false;
        getAdapter().notifyDataSetChanged();
    }
}
