// Stand-in for the Xiaomi push SDK's obfuscated com.xiaomi.mipush.sdk.k: a = MiPushClient.registerPush, b = MiPushClient.setAlias.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class k {
    private k() {}

    public static void a(Context context, String appId, String appKey) {
        MiPushClient.registerPush(context, appId, appKey);
    }

    public static void b(Context context, String alias, String category) {
        MiPushClient.setAlias(context, alias, category);
    }
}
