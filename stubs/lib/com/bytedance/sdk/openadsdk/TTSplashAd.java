// Stand-in for the Pangle (ByteDance) ad SDK's com.bytedance.sdk.openadsdk.TTSplashAd: a plain splash view that shows, counts down and ends, or is clicked or skipped.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class TTSplashAd {
    /** How long the splash stays before onAdTimeOver. */
    public static final long SHOW_MILLIS = 3000;

    private final Context context;
    private final TTNativeAd ad;
    private FrameLayout view;
    private AdInteractionListener listener;
    private boolean shown, ended;

    TTSplashAd(Context context, TTNativeAd ad) {
        this.context = context;
        this.ad = ad;
    }

    public View getSplashView() {
        if (view == null) {
            // Only the title and a skip label are drawn, where the SDK renders the ad's image or
            // video creative.
            view = ad.makeView(context, "跳过");
            view.getChildAt(1).setOnClickListener(v -> { if (end() && listener != null) listener.onAdSkip(); });
            view.setOnClickListener(v -> { if (listener != null) listener.onAdClicked(v, TTBannerAd.INTERACTION_TYPE_LANDING_PAGE); });
            TTNativeAd.whenShown(view, this::show);
        }
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener l) {
        listener = l;
        if (view != null && view.isAttachedToWindow()) view.post(this::show);
    }

    private void show() {
        if (shown || listener == null || !view.isAttachedToWindow()) return;
        shown = true;
        listener.onAdShow(view, TTBannerAd.INTERACTION_TYPE_LANDING_PAGE);
        view.postDelayed(() -> { if (end()) listener.onAdTimeOver(); }, SHOW_MILLIS);
    }

    private boolean end() {
        if (ended) return false;
        ended = true;
        return true;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
