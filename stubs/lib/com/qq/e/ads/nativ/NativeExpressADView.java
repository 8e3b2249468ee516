// Stand-in for the Tencent GDT ad SDK's com.qq.e.ads.nativ.NativeExpressADView: a plain ad view; render, showing and clicks reach the load's listener.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeExpressADView extends FrameLayout {
    private final ADSize size;
    private final String title;
    private final NativeExpressAD.NativeExpressADListener listener;
    private boolean exposed;

    NativeExpressADView(Context context, ADSize size, String posId, String title, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.size = size;
        this.title = title;
        this.listener = listener;
        setOnClickListener(v -> listener.onADClicked(this));
    }

    /** Lays out the ad (its title at the asked width) and reports onRenderSuccess. */
    public void render() {
        removeAllViews();
        TextView text = new TextView(getContext());
        text.setText(title);
        float density = getResources().getDisplayMetrics().density;
        int w = size.getWidth() > 0 ? (int) (size.getWidth() * density) : LayoutParams.MATCH_PARENT;
        int h = size.getHeight() > 0 ? (int) (size.getHeight() * density) : LayoutParams.WRAP_CONTENT;
        addView(text, new LayoutParams(w, h, Gravity.CENTER));
        // Succeeds at once, on this thread; the GDT SDK renders asynchronously and may call
        // onRenderFail.
        listener.onRenderSuccess(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!exposed) {
            exposed = true;
            post(() -> listener.onADExposure(this));
        }
    }
}
