// Stand-in for the support library's android.support.v7.widget.StaggeredGridLayoutManager, with only what the app reads
// from one: spanCount, and the first and last visible position in each span. Items fill rows of spanCount spans.
package android.support.v7.widget;

import android.view.ViewGroup;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private final int mSpanCount;
    private final int mOrientation;

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        mSpanCount = spanCount;
        mOrientation = orientation;
    }

    public int getSpanCount() {
        return mSpanCount;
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
    int laneCount() {
        return mSpanCount;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The support library throws IllegalArgumentException when a given array is shorter than the
     * span count; this stub makes no such size check.
     */
    private int[] perSpan(int[] into, boolean first) {
        if (into == null) into = new int[mSpanCount];
        for (int i = 0; i < mSpanCount; i++) {
            into[i] = mRecyclerView == null ? RecyclerView.NO_POSITION : mRecyclerView.findVisible(first, i);
        }
        return into;
    }

    public int[] findFirstVisibleItemPositions(int[] into) {
        return perSpan(into, true);
    }

    public int[] findLastVisibleItemPositions(int[] into) {
        return perSpan(into, false);
    }
}
