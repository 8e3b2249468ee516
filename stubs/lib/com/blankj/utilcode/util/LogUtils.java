// Stand-in for blankj AndroidUtilCode's LogUtils.
package com.blankj.utilcode.util;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {
    }

    /** logs a message with its exception */
    public static void d(String msg, Throwable tr) {
        Log.d("Utils", msg, tr);
    }
}
