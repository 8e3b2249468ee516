// Stand-in for the Pangle (ByteDance) ad SDK's com.bytedance.sdk.openadsdk.TTBannerAd: a plain banner view; its click, its showing and its dislike mark reach the app's callbacks.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class TTBannerAd {
    /** Interaction type passed to the listener: the ad opens a landing page. */
    public static final int INTERACTION_TYPE_LANDING_PAGE = 3;

    private final Context context;
    private final TTNativeAd ad;
    private FrameLayout view;
    private int slideIntervalTime;
    private TTAdDislike.DislikeInteractionCallback dislike;
    private AdInteractionListener listener;
    private boolean shown;

    TTBannerAd(Context context, TTNativeAd ad) {
        this.context = context;
        this.ad = ad;
    }

    /**
     * The interval is stored but never read, so this banner never rotates, unlike the SDK, which
     * uses it as the carousel interval.
     */
    public void setSlideIntervalTime(int millis) { slideIntervalTime = millis; }

    public void setShowDislikeIcon(TTAdDislike.DislikeInteractionCallback callback) {
        dislike = callback;
        if (view != null) view.getChildAt(1).setVisibility(View.VISIBLE);
    }

    public View getBannerView() {
        if (view == null) {
            view = ad.makeView(context, "×");
            View mark = view.getChildAt(1);
            mark.setVisibility(dislike != null ? View.VISIBLE : View.GONE);
            // A tap gives one fixed choice at once, where the SDK first shows a dislike dialog.
            mark.setOnClickListener(v -> { if (dislike != null) dislike.onSelected(0, "不感兴趣"); });
            view.setOnClickListener(v -> { if (listener != null) listener.onAdClicked(v, INTERACTION_TYPE_LANDING_PAGE); });
            TTNativeAd.whenShown(view, this::show);
        }
        return view;
    }

    public void setBannerInteractionListener(AdInteractionListener l) {
        listener = l;
        if (view != null && view.isAttachedToWindow()) view.post(this::show);
    }

    private void show() {
        if (shown || listener == null || !view.isAttachedToWindow()) return;
        shown = true;
        listener.onAdShow(view, INTERACTION_TYPE_LANDING_PAGE);
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);
    }
}
