// Stand-in for blankj AndroidUtilCode's obfuscated AppUtils (`d`): app foreground/background listeners.
package com.blankj.utilcode.util;

public final class d {
    private d() {
    }

    /** registerAppStatusChangedListener: the listener hears each switch to foreground (a) and background (b). */
    public static void a(Object owner, Utils.c listener) {
        Utils.getApp();
        Utils.STATUS_LISTENERS.put(owner, listener);
    }

    /** unregisterAppStatusChangedListener */
    public static void a(Object owner) {
        Utils.STATUS_LISTENERS.remove(owner);
    }
}
