// Stand-in for the Xiaomi push SDK's com.xiaomi.mipush.sdk.Logger: setLogger(context, logger) sets where the SDK's log lines go.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public final class Logger {
    static final String TAG = "MiPush";
    private static volatile LoggerInterface logger;

    private Logger() {}

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
        if (newLogger != null) newLogger.setTag(TAG);
    }

    static void log(String message) {
        LoggerInterface l = logger;
        if (l != null) l.log(message);
    }
}
