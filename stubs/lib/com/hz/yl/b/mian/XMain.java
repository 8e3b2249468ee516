// Stand-in for the Lemi ad SDK's (obfuscated) com.hz.yl.b.mian.XMain: the SDK's set-up, keeps the app key.
package com.hz.yl.b.mian;

import android.content.Context;

public final class XMain {
    private static final XMain INSTANCE = new XMain();
    private volatile String appKey;

    private XMain() {}

    public static XMain getInstance() {
        return INSTANCE;
    }

    public void setAppKey(Context context, String appKey) {
        this.appKey = appKey;
    }
}
