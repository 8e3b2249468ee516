// Stand-in for SmartRefreshLayout: a layout around its content child where
// pulling down at the top refreshes and pulling up at the bottom loads more, each firing the caller's listener.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableLoadMore = true;
    private boolean pureScrollMode;
    private boolean noMoreData;
    private boolean refreshing;
    private boolean loading;
    private final int touchSlop;
    private final float triggerDistance;
    private float downY;
    private int dragging; // 1 pulling down, -1 pulling up, 0 none

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Release must cover a fixed 60 dp in the pull's direction; this stub draws no header or
        // footer and leaves the content in place while pulled, whereas the real layout shows them
        // and drags the content with the finger.
        triggerDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        loadMoreListener = listener;
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    public void setNoMoreData(boolean noMore) {
        noMoreData = noMore;
    }

    /** Starts a refresh as if pulled down: fires the refresh listener. False when one can't start now. */
    public boolean autoRefresh() {
        // Here the listener runs inside this call, whereas the real layout first animates its
        // header open and calls onRefresh once that finishes.
        if (pureScrollMode || refreshing) return false;
        loading = false;
        refreshing = true;
        if (refreshListener != null) refreshListener.onRefresh(this);
        return true;
    }

    /** Starts a load-more as if pulled up: fires the load-more listener. False when one can't start now. */
    public boolean autoLoadMore() {
        if (pureScrollMode || !enableLoadMore || noMoreData || refreshing || loading) return false;
        loading = true;
        if (loadMoreListener != null) loadMoreListener.onLoadMore(this);
        return true;
    }

    public void finishRefresh() {
        // Only clears the flag, whereas the real finishRefresh also closes the header.
        refreshing = false;
    }

    public void finishLoadMore() {
        loading = false;
    }

    public void finishLoadMoreWithNoMoreData() {
        loading = false;
        noMoreData = true;
    }

    /** While on, neither refresh nor load-more starts. */
    public void setEnablePureScrollMode(boolean pureScroll) {
        pureScrollMode = pureScroll;
    }

    // gestures

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                View c = content();
                if (dy > touchSlop && (c == null || !c.canScrollVertically(-1))) dragging = 1;
                else if (dy < -touchSlop && (c == null || !c.canScrollVertically(1))) dragging = -1;
                break;
            default:
                break;
        }
        return dragging != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) return true;
        if (action == MotionEvent.ACTION_UP && dragging != 0) {
            float dy = ev.getY() - downY;
            if (dragging == 1 && dy >= triggerDistance) autoRefresh();
            else if (dragging == -1 && -dy >= triggerDistance) autoLoadMore();
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) dragging = 0;
        return true;
    }
}
