// Stand-in for the Xiaomi push SDK's logger holder (obfuscated com.xiaomi.mipush.sdk.i, Logger): a(context, logger) sets where the SDK's log lines go.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class i {
    static final String TAG = "MiPush";
    private static volatile com.xiaomi.a.a.a.a logger;

    private i() {}

    public static void a(Context context, com.xiaomi.a.a.a.a newLogger) {
        logger = newLogger;
        if (newLogger != null) newLogger.a(TAG);
    }

    static void log(String message) {
        com.xiaomi.a.a.a.a l = logger;
        if (l != null) l.b(message);
    }
}
