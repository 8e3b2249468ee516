// Stand-in for stx XBanner: a view showing one page per model (inflated from the item layout, filled by the
// caller's loader), auto-play and swipe to change pages, click reported to the item click listener.
package com.stx.xhb.xbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.stx.xhb.xbanner.transformers.Transformer;

import java.util.ArrayList;
import java.util.List;

public class XBanner extends FrameLayout {

    public interface OnItemClickListener {
        void onItemClick(XBanner banner, Object model, View view, int position);
    }

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    private static final long AUTO_PLAY_INTERVAL = 5000;

    private final List<Object> models = new ArrayList<>();
    private final List<View> pages = new ArrayList<>();
    private boolean autoPlay = true;
    private int current;
    private OnItemClickListener itemClickListener;
    private XBannerAdapter adapter;
    private Transformer transformer = Transformer.Default;
    private float downX;
    private boolean swiping;
    private final int touchSlop;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1) show(current + 1);
            postDelayed(this, AUTO_PLAY_INTERVAL);
        }
    };

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAutoPlayAble(boolean autoPlayAble) {
        autoPlay = autoPlayAble;
        restartAutoPlay();
    }

    /**
     * The transformer is only stored: pages switch at once by visibility, whereas the real XBanner
     * slides them in a ViewPager using the chosen transformer.
     */
    public void setPageTransformer(Transformer transformer) {
        this.transformer = transformer;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /** One page per model, each inflated from layoutResId; the first page shows. */
    public void setBannerData(int layoutResId, List<?> data) {
        removeAllViews();
        pages.clear();
        models.clear();
        if (data != null) models.addAll(data);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < models.size(); i++) {
            final int position = i;
            final View page = inflater.inflate(layoutResId, this, false);
            page.setOnClickListener(v -> {
                if (itemClickListener != null) itemClickListener.onItemClick(this, models.get(position), page, position);
            });
            pages.add(page);
            addView(page);
        }
        current = 0;
        show(0);
        bindPages();
        restartAutoPlay();
    }

    /** The loader fills each page's view from its model. */
    public void loadImage(XBannerAdapter loader) {
        adapter = loader;
        bindPages();
    }

    private void bindPages() {
        if (adapter == null) return;
        for (int i = 0; i < pages.size(); i++) adapter.loadBanner(this, models.get(i), pages.get(i), i);
    }

    private void show(int index) {
        if (pages.isEmpty()) return;
        current = ((index % pages.size()) + pages.size()) % pages.size();
        for (int i = 0; i < pages.size(); i++) pages.get(i).setVisibility(i == current ? VISIBLE : GONE);
    }

    private void restartAutoPlay() {
        removeCallbacks(autoPlayTask);
        if (autoPlay && pages.size() > 1 && isAttachedToWindow()) postDelayed(autoPlayTask, AUTO_PLAY_INTERVAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            swiping = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            swiping = true;
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && swiping) {
            // Any move past touch slop turns exactly one page on release, in the swipe's
            // direction, and the page does not follow the finger as it does in the real banner.
            show(ev.getX() < downX ? current + 1 : current - 1);
            swiping = false;
            restartAutoPlay();
        }
        return true;
    }
}
