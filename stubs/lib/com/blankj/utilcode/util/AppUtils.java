// Stand-in for blankj AndroidUtilCode's AppUtils: app foreground/background listeners.
package com.blankj.utilcode.util;

public final class AppUtils {
    private AppUtils() {
    }

    /** The listener hears each switch to the foreground and to the background. */
    public static void registerAppStatusChangedListener(Object owner, Utils.OnAppStatusChangedListener listener) {
        Utils.getApp();
        Utils.STATUS_LISTENERS.put(owner, listener);
    }

    public static void unregisterAppStatusChangedListener(Object owner) {
        Utils.STATUS_LISTENERS.remove(owner);
    }
}
