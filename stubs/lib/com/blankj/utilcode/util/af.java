// Stand-in for blankj AndroidUtilCode's obfuscated LogUtils (`af`).
package com.blankj.utilcode.util;

import android.util.Log;

public final class af {
    private af() {
    }

    /** logs a message with its exception */
    public static void d(String msg, Throwable tr) {
        Log.d("Utils", msg, tr);
    }
}
