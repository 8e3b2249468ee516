// Stand-in for the Pangle (ByteDance) ad SDK's com.bytedance.sdk.openadsdk.TTAdManager: makes ad loaders bound to a context.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
