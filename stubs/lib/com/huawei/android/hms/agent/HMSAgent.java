// Stand-in for Huawei's HMS agent com.huawei.android.hms.agent.HMSAgent: init keeps the application and makes a local push token; destroy forgets both.
package com.huawei.android.hms.agent;

import android.app.Application;

import java.util.UUID;

public final class HMSAgent {
    private static Application application;
    private static String token;

    private HMSAgent() {}

    public static synchronized boolean init(Application app) {
        application = app;
        if (token == null) token = UUID.randomUUID().toString().replace("-", "");
        return true;
    }

    public static synchronized void destroy() {
        application = null;
        token = null;
    }

    /** The push token made by init, or null when not initialised. */
    public static synchronized String getToken() {
        return token;
    }
}
