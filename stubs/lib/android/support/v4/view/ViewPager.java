// Stand-in for the support library's android.support.v4.view.ViewPager: keeps the adapter's pages around the current one
// (offscreen page limit), lays pages side by side and scrolls to the current one, changes page on setCurrentItem or a
// horizontal swipe, and tells its page-change and adapter-change listeners.
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps no saved state, unlike the support library's ViewPager, which saves and restores the
 * current item across recreation; it also has no page margin or decor-view support.
 */
public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public static class SimpleOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    public interface OnAdapterChangeListener {
        void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter);
    }

    private static class ItemInfo {
        Object object;
        int position;
    }

    private PagerAdapter mAdapter;
    private int mCurItem;
    private int mOffscreenPageLimit = 1;
    private final ArrayList<ItemInfo> mItems = new ArrayList<>();
    private final List<OnPageChangeListener> mPageListeners = new ArrayList<>();
    private final List<OnAdapterChangeListener> mAdapterListeners = new ArrayList<>();
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };
    private int mScrollState = SCROLL_STATE_IDLE;
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private int mDownScrollX;
    private boolean mDragging;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        PagerAdapter old = mAdapter;
        if (old != null) {
            old.setViewPagerObserver(null);
            old.startUpdate(this);
            for (ItemInfo ii : mItems) old.destroyItem(this, ii.position, ii.object);
            old.finishUpdate(this);
            mItems.clear();
            removeAllViews();
            mCurItem = 0;
            scrollTo(0, 0);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.setViewPagerObserver(mObserver);
            populate();
        }
        for (OnAdapterChangeListener l : new ArrayList<>(mAdapterListeners)) l.onAdapterChanged(this, old, adapter);
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public void addOnAdapterChangeListener(OnAdapterChangeListener listener) {
        mAdapterListeners.add(listener);
    }

    public void removeOnAdapterChangeListener(OnAdapterChangeListener listener) {
        mAdapterListeners.remove(listener);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mPageListeners.add(listener);
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        mPageListeners.remove(listener);
    }

    private List<OnPageChangeListener> listeners() {
        return new ArrayList<>(mPageListeners);
    }

    public int getOffscreenPageLimit() {
        return mOffscreenPageLimit;
    }

    public void setOffscreenPageLimit(int limit) {
        if (limit < 1) limit = 1;
        if (limit != mOffscreenPageLimit) {
            mOffscreenPageLimit = limit;
            populate();
        }
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mAdapter == null || mAdapter.getCount() <= 0) return;
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        boolean changed = item != mCurItem;
        // The smoothScroll flag only changes whether SETTLING is reported, because the page jumps
        // at once, unlike the support library, which animates the scroll and reports SETTLING
        // until it ends.
        if (changed && smoothScroll) setScrollState(SCROLL_STATE_SETTLING);
        mCurItem = item;
        populate();
        scrollTo(item * pageWidth(), 0);
        if (changed) {
            for (OnPageChangeListener l : listeners()) l.onPageSelected(item);
        }
        // onPageScrolled is called only here, with a zero offset, and not during a drag, unlike
        // the support library, which reports the offset as the page moves.
        for (OnPageChangeListener l : listeners()) l.onPageScrolled(item, 0f, 0);
        setScrollState(SCROLL_STATE_IDLE);
    }

    private void setScrollState(int state) {
        if (state == mScrollState) return;
        mScrollState = state;
        for (OnPageChangeListener l : listeners()) l.onPageScrollStateChanged(state);
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : mItems) if (ii.position == position) return ii;
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : mItems) if (mAdapter.isViewFromObject(child, ii.object)) return ii;
        return null;
    }

    // Keeps exactly the pages within the offscreen limit of the current one.
    void populate() {
        if (mAdapter == null) return;
        int count = mAdapter.getCount();
        mCurItem = Math.max(0, Math.min(mCurItem, count - 1));
        int from = Math.max(0, mCurItem - mOffscreenPageLimit);
        int to = Math.min(count - 1, mCurItem + mOffscreenPageLimit);
        mAdapter.startUpdate(this);
        for (Iterator<ItemInfo> it = mItems.iterator(); it.hasNext(); ) {
            ItemInfo ii = it.next();
            if (ii.position < from || ii.position > to) {
                it.remove();
                mAdapter.destroyItem(this, ii.position, ii.object);
            }
        }
        for (int p = from; p <= to; p++) {
            if (infoForPosition(p) == null) {
                ItemInfo ii = new ItemInfo();
                ii.position = p;
                ii.object = mAdapter.instantiateItem(this, p);
                mItems.add(ii);
            }
        }
        ItemInfo cur = infoForPosition(mCurItem);
        if (cur != null) mAdapter.setPrimaryItem(this, mCurItem, cur.object);
        mAdapter.finishUpdate(this);
        requestLayout();
        invalidate();
    }

    void dataSetChanged() {
        int count = mAdapter.getCount();
        int newCur = mCurItem;
        mAdapter.startUpdate(this);
        for (Iterator<ItemInfo> it = mItems.iterator(); it.hasNext(); ) {
            ItemInfo ii = it.next();
            int np = mAdapter.getItemPosition(ii.object);
            if (np == PagerAdapter.POSITION_UNCHANGED && ii.position < count) continue;
            if (np == PagerAdapter.POSITION_NONE || np >= count || np == PagerAdapter.POSITION_UNCHANGED) {
                it.remove();
                mAdapter.destroyItem(this, ii.position, ii.object);
            } else {
                if (ii.position == mCurItem) newCur = np;
                ii.position = np;
            }
        }
        mAdapter.finishUpdate(this);
        newCur = Math.max(0, Math.min(newCur, count - 1));
        boolean changed = newCur != mCurItem;
        mCurItem = newCur;
        populate();
        scrollTo(mCurItem * pageWidth(), 0);
        if (changed) {
            for (OnPageChangeListener l : listeners()) l.onPageSelected(newCur);
        }
    }

    private int pageWidth() {
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int w = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
        int h = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
        int ws = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        int hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) child.measure(ws, hs);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pw = pageWidth();
        int top = getPaddingTop();
        int bottom = b - t - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = mAdapter == null ? null : infoForChild(child);
            // A child that matches no page, such as a decor view, is laid out over the current
            // page here, unlike the support library, which places views marked as decor around the
            // pages.
            int pos = ii != null ? ii.position : mCurItem;
            int left = getPaddingLeft() + pos * pw;
            child.layout(left, top, left + pw, bottom);
        }
        if (!mDragging) scrollTo(mCurItem * pw, 0);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (mAdapter == null) return false;
        return direction < 0 ? mCurItem > 0 : mCurItem < mAdapter.getCount() - 1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownScrollX = getScrollX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfNeeded(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    private void startDragIfNeeded(MotionEvent ev) {
        if (mDragging || mAdapter == null || mAdapter.getCount() <= 1) return;
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // Does not check whether a child can scroll horizontally itself, unlike the support
        // library, which lets such a child take the drag.
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mDragging = true;
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            setScrollState(SCROLL_STATE_DRAGGING);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null || mAdapter.getCount() == 0) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownScrollX = getScrollX();
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfNeeded(ev);
                if (mDragging) {
                    int max = (mAdapter.getCount() - 1) * pageWidth();
                    int x = (int) (mDownScrollX - (ev.getX() - mDownX));
                    scrollTo(Math.max(0, Math.min(x, max)), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    float moved = mDownX - ev.getX();
                    int target = mCurItem;
                    // The page changes only after a swipe of more than a third of the page width,
                    // and speed is ignored, unlike the support library, which also turns a fast
                    // short fling into a page change.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(moved) > pageWidth() / 3f) {
                        target += moved > 0 ? 1 : -1;
                    }
                    setScrollState(SCROLL_STATE_SETTLING);
                    setCurrentItem(target, true);
                    scrollTo(mCurItem * pageWidth(), 0);
                }
                return true;
        }
        return true;
    }
}
