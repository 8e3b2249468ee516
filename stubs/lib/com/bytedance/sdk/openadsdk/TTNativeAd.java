// Stand-in for the Pangle (ByteDance) ad SDK's com.bytedance.sdk.openadsdk.TTNativeAd: a plain ad made from its request; clicks and shows of the registered views reach the listener.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class TTNativeAd {
    private static final Map<View, View.OnAttachStateChangeListener> WATCHERS = new WeakHashMap<>();

    private final AdSlot slot;
    private final String title;
    private final List<TTImage> images;
    private Bitmap adLogo;

    TTNativeAd(AdSlot slot, int index) {
        this.slot = slot;
        this.title = "广告 " + slot.getCodeId() + " #" + (index + 1);
        this.images = Collections.singletonList(
                new TTImage(slot.getImgAcceptedWidth(), slot.getImgAcceptedHeight(), ""));
    }

    public String getTitle() { return title; }

    public String getDescription() { return "slot " + slot.getCodeId(); }

    public List<TTImage> getImageList() { return images; }

    public String getCodeId() { return slot.getCodeId(); }

    public synchronized Bitmap getAdLogo() {
        // A blank bitmap in this stub; the SDK gives the ad network's logo image.
        if (adLogo == null) adLogo = Bitmap.createBitmap(24, 12, Bitmap.Config.ARGB_8888);
        return adLogo;
    }

    /** A click on a click view calls onAdClicked, on a creative view onAdCreativeClick; the container on screen calls onAdShow once. */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           AdInteractionListener listener) {
        if (clickViews != null) for (View v : clickViews) v.setOnClickListener(x -> listener.onAdClicked(x, this));
        if (creativeViews != null) for (View v : creativeViews) v.setOnClickListener(x -> listener.onAdCreativeClick(x, this));
        boolean[] shown = {false};
        whenShown(container, () -> {
            if (!shown[0]) { shown[0] = true; listener.onAdShow(this); }
        });
    }

    /** Runs show (posted) each time the view is on screen; a later call for the same view replaces the earlier one. */
    static void whenShown(View view, Runnable show) {
        Runnable check = () -> { if (view.isAttachedToWindow()) show.run(); };
        View.OnAttachStateChangeListener w = new View.OnAttachStateChangeListener() {
            @Override public void onViewAttachedToWindow(View v) { v.post(check); }
            @Override public void onViewDetachedFromWindow(View v) { }
        };
        synchronized (WATCHERS) {
            View.OnAttachStateChangeListener old = WATCHERS.put(view, w);
            if (old != null) view.removeOnAttachStateChangeListener(old);
        }
        view.addOnAttachStateChangeListener(w);
        if (view.isAttachedToWindow()) view.post(check);
    }

    /** A plain ad view: the title centred, and a small corner label (child 1) for dislike or skip. */
    FrameLayout makeView(Context context, String corner) {
        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView text = new TextView(context);
        text.setText(title);
        root.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView label = new TextView(context);
        label.setText(corner);
        root.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return root;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
