// Stand-in for SwipeMenuListView, written for this project: a ListView whose rows, dragged to the
// left, show the buttons that the SwipeMenuCreator made for them.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Each adapter row is wrapped in a MenuRow: the row view at full width, the menu laid to its right,
 * outside the row. Opening the menu scrolls the MenuRow by the menu's width. The drag follows the
 * finger; on ACTION_UP the row snaps open (dragged past half the menu) or closed at once.
 * Header rows are not wrapped and get no menu. The position given to OnMenuItemClickListener is
 * the position in the adapter passed to setAdapter (header rows not counted).
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private int mOpenPosition = -1;     // adapter position of the open row, -1 if none

    private final int mTouchSlop;
    private float mDownX, mDownY;
    private MenuRow mTouchRow;          // the row under the finger at ACTION_DOWN
    private boolean mSwiping;           // a horizontal drag on mTouchRow is going on
    private boolean mIgnore;            // this gesture only closed an open menu

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                mIgnore = false;
                View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
                mTouchRow = child instanceof MenuRow && ((MenuRow) child).menuWidth() > 0 ? (MenuRow) child : null;
                // 有打开的菜单时: 点在它的按钮上照常处理, 点在别处只关闭菜单
                if (mOpenPosition >= 0) {
                    boolean onMenu = mTouchRow != null && mTouchRow.position == mOpenPosition
                            && mDownX >= mTouchRow.getRight() - mTouchRow.menuWidth();
                    if (!onMenu) {
                        closeMenu();
                        mIgnore = true;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (startSwipe(ev)) return true;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mIgnore) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                mIgnore = false;
            }
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mSwiping || startSwipe(ev)) {
                    mTouchRow.scrollTo(dragScroll(ev), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    boolean open = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && dragScroll(ev) > mTouchRow.menuWidth() / 2;
                    closeMenu();
                    if (open) {
                        mOpenPosition = mTouchRow.position;
                        mTouchRow.scrollTo(mTouchRow.menuWidth(), 0);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    // 水平拖动超过 touch slop 时开始滑动, 并取消 ListView 自己的点击/滚动
    private boolean startSwipe(MotionEvent ev) {
        if (mSwiping) return true;
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (mTouchRow == null || Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) return false;
        mSwiping = true;
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    // the row's scroll for the finger's place: its scroll at ACTION_DOWN plus the drag, within [0, menu width]
    private int dragScroll(MotionEvent ev) {
        int start = mTouchRow.position == mOpenPosition ? mTouchRow.menuWidth() : 0;
        int x = start + (int) (mDownX - ev.getX());
        return Math.max(0, Math.min(mTouchRow.menuWidth(), x));
    }

    private void closeMenu() {
        mOpenPosition = -1;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof MenuRow) getChildAt(i).scrollTo(0, 0);
        }
    }

    /** Wraps each row of the caller's adapter in a MenuRow; everything else is passed through. */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
            View content = adapter.getView(position, row.content, parent);
            row.setContent(content);
            if (row.menu == null && mMenuCreator != null) {
                SwipeMenu menu = new SwipeMenu();
                mMenuCreator.create(menu);
                row.setMenu(menu);
            }
            row.position = position;
            row.scrollTo(position == mOpenPosition ? row.menuWidth() : 0, 0);
            return row;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }

    /** One list row: the caller's row view, and the menu buttons to the right of it. */
    private class MenuRow extends ViewGroup {
        View content;
        SwipeMenu menu;
        int position;
        private final LinearLayout menuView;

        MenuRow(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            addView(menuView);
        }

        void setContent(View view) {
            if (view == content) return;
            if (content != null) removeView(content);
            content = view;
            addView(view, 0);
        }

        void setMenu(SwipeMenu swipeMenu) {
            menu = swipeMenu;
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                // Each button here is a title-only TextView, while the library's menu items can
                // also show an icon with the title.
                TextView button = new TextView(getContext());
                button.setBackground(item.getBackground());
                button.setText(item.getTitle());
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                button.setTextColor(item.getTitleColor());
                button.setGravity(Gravity.CENTER);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnMenuItemClickListener != null) {
                            // The listener's return value is ignored here and the menu always
                            // closes; in the library, returning true keeps the menu open.
                            mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
                        }
                        closeMenu();
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }

        int menuWidth() {
            int width = 0;
            if (menu != null) {
                for (SwipeMenuItem item : menu.getMenuItems()) width += item.getWidth();
            }
            return width;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // 行视图占满列表宽度; 它自己定了高度时用它的高度
            LayoutParams lp = content.getLayoutParams();
            content.measure(widthMeasureSpec, lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : heightMeasureSpec);
            int height = content.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int w = r - l;
            content.layout(0, 0, w, b - t);
            menuView.layout(w, 0, w + menuView.getMeasuredWidth(), b - t);
        }
    }
}
