// Stand-in for the design library's android.support.design.widget.AppBarLayout: a vertical LinearLayout whose children can
// scroll away (totalScrollRange is their height); it has no CoordinatorLayout moving it, so its offset stays 0, which it
// reports to its listeners after each layout that changes its range.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AppBarLayout extends LinearLayout {
    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    private final List<OnOffsetChangedListener> mListeners = new ArrayList<>();
    private int mOffset;
    private int mReportedRange = -1;

    public AppBarLayout(Context context) {
        this(context, null);
    }

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
        if (listener != null && !mListeners.contains(listener)) mListeners.add(listener);
    }

    /**
     * Counts every visible child, whereas the design library counts only children with scroll
     * flags and stops at the first without one.
     */
    public final int getTotalScrollRange() {
        int range = 0;
        for (int i = 0; i < getChildCount(); i++) {
            android.view.View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            range += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        return Math.max(0, range - getMinimumHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int range = getTotalScrollRange();
        if (range > 0 && range != mReportedRange) {
            mReportedRange = range;
            for (OnOffsetChangedListener listener : new ArrayList<>(mListeners)) listener.onOffsetChanged(this, mOffset);
        }
    }
}
