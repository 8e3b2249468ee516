/*
 * Turns vertical drags over a wrapped list into refresh or load-more requests, judged only from
 * where the finger went down and where it lifted. dispatchTouchEvent only watches the events and
 * always passes them on, so the list scrolls as usual. A request shows a spinner and sets a
 * loading flag that blocks further requests. The flag stays set until the caller invokes
 * stopLoading, which must follow each request or the layout never asks again.
 */
package com.zalratec.hailiangxs.commonViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Wraps one scrolling list. Pulling down while the list is at its top asks for a refresh,
 * pushing up while it is at its end asks for more; a spinner shows until stopLoading.
 */
public class RefreshLoadLayout extends FrameLayout {

    public interface RefreshLoadListener {
        void onRefresh();

        void onLoadMore();
    }

    private final ProgressBar topSpinner;
    private final ProgressBar bottomSpinner;
    private final int threshold;
    private RefreshLoadListener listener;
    private float downY;
    private boolean loading;

    public RefreshLoadLayout(Context context) {
        this(context, null);
    }

    public RefreshLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        // Minimum drag distance is three touch slops or the 32 dp spinner size, whichever is
        // larger; e.g. density 2 with a 16 px slop gives max(48, 64) = 64 px.
        threshold = Math.max(ViewConfiguration.get(context).getScaledTouchSlop() * 3, size);
        topSpinner = new ProgressBar(context);
        bottomSpinner = new ProgressBar(context);
        topSpinner.setVisibility(GONE);
        bottomSpinner.setVisibility(GONE);
        addView(topSpinner, new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        addView(bottomSpinner, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setRefreshLoadListener(RefreshLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Hides both spinners and re-arms the gestures; one call ends either kind of request.
     */
    public void stopLoading() {
        loading = false;
        topSpinner.setVisibility(GONE);
        bottomSpinner.setVisibility(GONE);
    }

    /** The list: the first child that is not one of the spinners. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c != topSpinner && c != bottomSpinner) {
                return c;
            }
        }
        return null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // XML children are added after the constructor's spinners, so the spinners are moved last
        // again to draw over the list.
        bringChildToFront(topSpinner);
        bringChildToFront(bottomSpinner);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Only the net movement between down and up counts, so a drag that goes down and
                // comes back up roughly cancels out.
                float dy = ev.getY() - downY;
                View list = content();
                // A request in progress, a missing listener or a missing list leaves the gesture
                // unused.
                if (!loading && listener != null && list != null) {
                    // canScrollVertically(-1) false means the list is at its top; only then does a
                    // downward pull (positive dy) refresh.
                    if (dy > threshold && !list.canScrollVertically(-1)) {
                        loading = true;
                        topSpinner.setVisibility(VISIBLE);
                        listener.onRefresh();
                    } else if (dy < -threshold && !list.canScrollVertically(1)) {
                        // An upward push (negative dy) while the list cannot scroll further down
                        // asks for more.
                        loading = true;
                        bottomSpinner.setVisibility(VISIBLE);
                        listener.onLoadMore();
                    }
                }
                break;
            default:
                break;
        }
        // Events always reach the children; this layout never intercepts or consumes them.
        return super.dispatchTouchEvent(ev);
    }
}
