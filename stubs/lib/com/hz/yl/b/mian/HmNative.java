// Stand-in for the Lemi ad SDK's (obfuscated) com.hz.yl.b.mian.HmNative: constructing it loads plain native ads made from the request (answered on the main thread).
package com.hz.yl.b.mian;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hz.yl.b.HhInfo;

import java.util.ArrayList;
import java.util.List;

public class HmNative {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public HmNative(Context context, String posId, NativeListener listener, int count) {
        MAIN.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.LoadError("empty position id");
                return;
            }
            List<HhInfo> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, count); i++) ads.add(new HhInfo(posId, "广告 " + posId + " #" + (i + 1), ""));
            listener.LoadSuccess(ads);
        });
    }
}
