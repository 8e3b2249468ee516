// Stand-in for the Pangle (ByteDance) ad SDK's com.bytedance.sdk.openadsdk.TTAdNative: loads plain ads made from the request and answers on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    /** Error code given when the request has no slot id. */
    public static final int ERROR_EMPTY_CODE_ID = -1;
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        if (failed(slot, listener::onError)) return;
        List<TTFeedAd> ads = new ArrayList<>();
        for (int i = 0; i < Math.max(1, slot.getAdCount()); i++) ads.add(new TTFeedAd(slot, i));
        MAIN.post(() -> listener.onFeedAdLoad(ads));
    }

    public void loadBannerAd(AdSlot slot, BannerAdListener listener) {
        if (failed(slot, listener::onError)) return;
        MAIN.post(() -> listener.onBannerAdLoad(new TTBannerAd(context, new TTNativeAd(slot, 0))));
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        if (failed(slot, listener::onError)) return;
        MAIN.post(() -> listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot)));
    }

    /** The ad is made at once; timeoutMillis only bounds the wait, which never runs out here. */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeoutMillis) {
        if (failed(slot, listener::onError)) return;
        MAIN.post(() -> listener.onSplashAdLoad(new TTSplashAd(context, new TTNativeAd(slot, 0))));
    }

    private static boolean failed(AdSlot slot, ErrorListener listener) {
        if (slot != null && !TextUtils.isEmpty(slot.getCodeId())) return false;
        MAIN.post(() -> listener.onError(ERROR_EMPTY_CODE_ID, "empty code id"));
        return true;
    }

    interface ErrorListener {
        void onError(int code, String message);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(TTBannerAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onSplashAdLoad(TTSplashAd ad);
    }
}
