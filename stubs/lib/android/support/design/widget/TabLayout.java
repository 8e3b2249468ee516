// Stand-in for the design library's android.support.design.widget.TabLayout: a horizontally scrolling row of tabs (text or a
// custom view) with an indicator under the selected one; selecting tells the listeners, and with setupWithViewPager the tabs
// come from the pager's adapter, selecting a tab moves the pager and the pager's page changes select the tab.
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends HorizontalScrollView {
    public static final int MODE_SCROLLABLE = 0;
    public static final int MODE_FIXED = 1;

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public static final class Tab {
        public static final int INVALID_POSITION = -1;

        TabLayout mParent;
        TabView mView;
        private CharSequence mText;
        private View mCustomView;
        int mPosition = INVALID_POSITION;

        Tab() {
        }

        public Tab setText(CharSequence text) {
            mText = text;
            update();
            return this;
        }

        public CharSequence getText() {
            return mText;
        }

        public Tab setCustomView(View view) {
            mCustomView = view;
            update();
            return this;
        }

        public View getCustomView() {
            return mCustomView;
        }

        public int getPosition() {
            return mPosition;
        }

        public boolean isSelected() {
            return mParent != null && mParent.mSelected == this;
        }

        public void select() {
            if (mParent == null) throw new IllegalArgumentException("Tab not attached to a TabLayout");
            mParent.selectTab(this, true);
        }

        private void update() {
            if (mView != null) mView.update();
        }
    }

    class TabView extends LinearLayout {
        final Tab mTab;
        final TextView mTextView;

        TabView(Context context, Tab tab) {
            super(context);
            mTab = tab;
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            int pad = dp(12);
            setPadding(pad, 0, pad, 0);
            mTextView = new TextView(context);
            mTextView.setGravity(Gravity.CENTER);
            mTextView.setMaxLines(2);
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mTextView.setTextColor(mTextColors);
            setClickable(true);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTab.select();
                }
            });
            update();
        }

        void update() {
            View custom = mTab.getCustomView();
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                if (child != mTextView && child != custom) removeViewAt(i);
            }
            // With a custom view set, this stub does not write the tab's text into it. The design
            // library instead fills a TextView with the id android.R.id.text1 found inside the
            // custom view.
            if (custom != null) {
                if (custom.getParent() != this) {
                    if (custom.getParent() instanceof ViewGroup) ((ViewGroup) custom.getParent()).removeView(custom);
                    addView(custom);
                }
                if (mTextView.getParent() == this) removeView(mTextView);
            } else {
                if (mTextView.getParent() != this) addView(mTextView);
                mTextView.setText(mTab.getText());
            }
            setSelected(mTab.isSelected());
        }
    }

    private final LinearLayout mStrip;
    private final ArrayList<Tab> mTabs = new ArrayList<>();
    Tab mSelected;
    private final List<OnTabSelectedListener> mListeners = new ArrayList<>();
    private OnTabSelectedListener mSetListener;
    private int mMode = MODE_FIXED;
    private ColorStateList mTextColors;
    private final Paint mIndicatorPaint = new Paint();
    private int mIndicatorHeight;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private final DataSetObserver mAdapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populateFromPagerAdapter();
        }
    };
    /**
     * This stub only handles onPageSelected, so the indicator and selection change only when a
     * page is selected and do not follow a swipe in progress. The design library's listener also
     * moves the indicator from onPageScrolled.
     */
    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            Tab tab = getTabAt(position);
            if (tab != null && tab != mSelected) selectTab(tab, false);
        }
    };
    private final ViewPager.OnAdapterChangeListener mAdapterChangeListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
            if (viewPager == mPager) setPagerAdapter(newAdapter);
        }
    };

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mStrip = new LinearLayout(context);
        mStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(mStrip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mIndicatorHeight = dp(2);
        TypedValue accent = new TypedValue();
        int indicator = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT
                ? accent.data : Color.BLACK;
        int normal = 0x8A000000;
        int selected = 0xDE000000;
        // This stub reads only attributes written literally on the element, matched by name.
        // Values given through a style or the theme are ignored, unlike the design library, which
        // reads them as styled attributes.
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("tabMode".equals(name)) mMode = attrs.getAttributeIntValue(i, MODE_FIXED);
                else if ("tabIndicatorColor".equals(name)) indicator = colorAttr(attrs, i, indicator);
                else if ("tabTextColor".equals(name)) normal = colorAttr(attrs, i, normal);
                else if ("tabSelectedTextColor".equals(name)) selected = colorAttr(attrs, i, selected);
                else if ("tabIndicatorHeight".equals(name)) mIndicatorHeight = dimenAttr(attrs, i, mIndicatorHeight);
            }
        }
        mIndicatorPaint.setColor(indicator);
        mTextColors = textColors(normal, selected);
        setWillNotDraw(false);
    }

    private int colorAttr(AttributeSet attrs, int index, int fallback) {
        int res = attrs.getAttributeResourceValue(index, 0);
        try {
            if (res != 0) return getContext().getColor(res);
            String v = attrs.getAttributeValue(index);
            return v != null && v.startsWith("#") ? Color.parseColor(v) : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private int dimenAttr(AttributeSet attrs, int index, int fallback) {
        int res = attrs.getAttributeResourceValue(index, 0);
        try {
            if (res != 0) return getResources().getDimensionPixelSize(res);
            String v = attrs.getAttributeValue(index);
            if (v != null && v.endsWith("dp")) return dp(Float.parseFloat(v.substring(0, v.length() - 2)));
            if (v != null && v.endsWith("dip")) return dp(Float.parseFloat(v.substring(0, v.length() - 3)));
            if (v != null && v.endsWith("px")) return (int) Float.parseFloat(v.substring(0, v.length() - 2));
        } catch (RuntimeException e) {
            return fallback;
        }
        return fallback;
    }

    private static ColorStateList textColors(int normal, int selected) {
        return new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{selected, normal});
    }

    int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    // ---- tabs ----

    public Tab newTab() {
        Tab tab = new Tab();
        tab.mParent = this;
        tab.mView = new TabView(getContext(), tab);
        return tab;
    }

    public void addTab(Tab tab) {
        addTab(tab, mTabs.isEmpty());
    }

    public void addTab(Tab tab, boolean setSelected) {
        addTab(tab, mTabs.size(), setSelected);
    }

    public void addTab(Tab tab, int position, boolean setSelected) {
        if (tab.mParent != this) throw new IllegalArgumentException("Tab belongs to a different TabLayout.");
        mTabs.add(position, tab);
        for (int i = 0; i < mTabs.size(); i++) mTabs.get(i).mPosition = i;
        mStrip.addView(tab.mView, position, tabLayoutParams());
        if (setSelected) tab.select();
    }

    private LinearLayout.LayoutParams tabLayoutParams() {
        if (mMode == MODE_SCROLLABLE) {
            return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
    }

    public void removeAllTabs() {
        mStrip.removeAllViews();
        for (Tab tab : mTabs) tab.mPosition = Tab.INVALID_POSITION;
        mTabs.clear();
        mSelected = null;
    }

    public Tab getTabAt(int index) {
        return index < 0 || index >= mTabs.size() ? null : mTabs.get(index);
    }

    // ---- listeners and selection ----

    @Deprecated
    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        if (mSetListener != null) mListeners.remove(mSetListener);
        mSetListener = listener;
        if (listener != null) mListeners.add(listener);
    }

    void selectTab(Tab tab, boolean movePager) {
        Tab old = mSelected;
        List<OnTabSelectedListener> listeners = new ArrayList<>(mListeners);
        if (old == tab) {
            if (tab != null) for (OnTabSelectedListener l : listeners) l.onTabReselected(tab);
            return;
        }
        mSelected = tab;
        for (Tab t : mTabs) t.mView.setSelected(t == tab);
        if (old != null) for (OnTabSelectedListener l : listeners) l.onTabUnselected(old);
        if (tab != null) {
            for (OnTabSelectedListener l : listeners) l.onTabSelected(tab);
            if (movePager && mPager != null && mPager.getCurrentItem() != tab.getPosition()) {
                mPager.setCurrentItem(tab.getPosition());
            }
            final View v = tab.mView;
            post(new Runnable() {
                @Override
                public void run() {
                    if (v.getParent() == mStrip) smoothScrollTo(Math.max(0, v.getLeft() + v.getWidth() / 2 - getWidth() / 2), 0);
                }
            });
        }
        invalidate();
    }

    // ---- view pager ----

    public void setupWithViewPager(ViewPager viewPager) {
        if (mPager != null) {
            mPager.removeOnPageChangeListener(mPageListener);
            mPager.removeOnAdapterChangeListener(mAdapterChangeListener);
        }
        mPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mPageListener);
            viewPager.addOnAdapterChangeListener(mAdapterChangeListener);
            setPagerAdapter(viewPager.getAdapter());
        } else {
            setPagerAdapter(null);
        }
    }

    private void setPagerAdapter(PagerAdapter adapter) {
        if (mPagerAdapter != null) mPagerAdapter.unregisterDataSetObserver(mAdapterObserver);
        mPagerAdapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(mAdapterObserver);
        populateFromPagerAdapter();
    }

    private void populateFromPagerAdapter() {
        removeAllTabs();
        if (mPagerAdapter == null) return;
        int count = mPagerAdapter.getCount();
        for (int i = 0; i < count; i++) addTab(newTab().setText(mPagerAdapter.getPageTitle(i)), false);
        if (count > 0 && mPager != null) selectTab(getTabAt(Math.min(mPager.getCurrentItem(), count - 1)), false);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mSelected == null || mIndicatorHeight <= 0) return;
        View v = mSelected.mView;
        int left = mStrip.getLeft() + v.getLeft();
        int right = mStrip.getLeft() + v.getRight();
        // This stub draws the indicator straight under the selected tab's current bounds with no
        // animation. The design library slides it from the old tab to the new one.
        canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
    }
}
