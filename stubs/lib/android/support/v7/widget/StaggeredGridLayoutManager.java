// Stand-in for the support library's android.support.v7.widget.StaggeredGridLayoutManager: spanCount columns (or rows), each
// item going to the span that ends first, with visible positions answered per span.
package android.support.v7.widget;

import android.view.ViewGroup;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private int mSpanCount;
    private int mOrientation;
    private boolean mReverseLayout;

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        setSpanCount(spanCount);
        setOrientation(orientation);
    }

    public int getSpanCount() {
        return mSpanCount;
    }

    public void setSpanCount(int spanCount) {
        if (spanCount < 1) throw new IllegalArgumentException("Span count should be at least 1. Provided " + spanCount);
        mSpanCount = spanCount;
        requestLayout();
    }

    public int getOrientation() {
        return mOrientation;
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) throw new IllegalArgumentException("invalid orientation.");
        mOrientation = orientation;
        requestLayout();
    }

    public boolean getReverseLayout() {
        return mReverseLayout;
    }

    public void setReverseLayout(boolean reverseLayout) {
        mReverseLayout = reverseLayout;
        requestLayout();
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return mOrientation == VERTICAL;
    }

    @Override
    boolean isReversed() {
        return mReverseLayout;
    }

    @Override
    int laneCount() {
        return mSpanCount;
    }

    @Override
    boolean isStaggered() {
        return true;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return mOrientation == HORIZONTAL
                ? new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                : new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void scrollToPositionWithOffset(int position, int offset) {
        if (mRecyclerView != null) mRecyclerView.scrollToPositionInternal(position, true, offset);
    }

    private int[] perSpan(int[] into, boolean first, boolean completely) {
        if (into == null) into = new int[mSpanCount];
        else if (into.length < mSpanCount) {
            throw new IllegalArgumentException("Provided int[]'s size must be more than or equal to span count. Expected:"
                    + mSpanCount + ", array size:" + into.length);
        }
        for (int i = 0; i < mSpanCount; i++) {
            into[i] = mRecyclerView == null ? RecyclerView.NO_POSITION : mRecyclerView.findVisible(first, completely, i);
        }
        return into;
    }

    public int[] findFirstVisibleItemPositions(int[] into) {
        return perSpan(into, true, false);
    }

    public int[] findFirstCompletelyVisibleItemPositions(int[] into) {
        return perSpan(into, true, true);
    }

    public int[] findLastVisibleItemPositions(int[] into) {
        return perSpan(into, false, false);
    }

    public int[] findLastCompletelyVisibleItemPositions(int[] into) {
        return perSpan(into, false, true);
    }
}
