// Stand-in for the Tencent GDT ad SDK's com.qq.e.ads.nativ.NativeExpressAD: loads plain express ad views made from the request and answers on the main thread.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD {
    /** Error code given when the app id or the position id is empty. */
    public static final int ERROR_EMPTY_ID = -1;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final ADSize size;
    private final String appId, posId;
    private final NativeExpressADListener listener;

    public NativeExpressAD(Context context, ADSize size, String appId, String posId, NativeExpressADListener listener) {
        this.context = context;
        this.size = size;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD(int count) {
        MAIN.post(() -> {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(ERROR_EMPTY_ID, "empty app id or position id"));
                return;
            }
            List<NativeExpressADView> views = new ArrayList<>();
            for (int i = 0; i < Math.max(1, count); i++) {
                views.add(new NativeExpressADView(context, size, posId, "广告 " + posId + " #" + (i + 1), listener));
            }
            listener.onADLoaded(views);
        });
    }

    public interface NativeExpressADListener {
        void onADLoaded(List<NativeExpressADView> views);

        void onNoAD(AdError error);

        default void onRenderSuccess(NativeExpressADView view) { }

        default void onADExposure(NativeExpressADView view) { }

        default void onADClicked(NativeExpressADView view) { }
    }
}
