// Stand-in for the Bugly crash-report SDK's com.tencent.bugly.crashreport.CrashReport: keeps its settings and the uncaught exceptions it sees in memory.
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CrashReport {
    /** Uncaught exceptions seen since init, oldest first. */
    public static final List<Throwable> CRASHES = Collections.synchronizedList(new ArrayList<>());
    private static volatile String appId;
    private static volatile boolean debug;

    private CrashReport() {}

    /** Records uncaught exceptions, then hands them on to the handler that was there before. */
    public static synchronized void initCrashReport(Context context, String newAppId, boolean isDebug) {
        boolean first = appId == null;
        appId = newAppId;
        debug = isDebug;
        if (!first) return;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            CRASHES.add(error);
            if (previous != null) previous.uncaughtException(thread, error);
        });
    }

    public static String getAppId() {
        return appId;
    }

    public static boolean isDebug() {
        return debug;
    }
}
