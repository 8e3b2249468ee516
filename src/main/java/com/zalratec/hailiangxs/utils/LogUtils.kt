package com.zalratec.hailiangxs.utils

import android.util.Log

/** App log lines, all under one tag unless a tag is given. */
object LogUtils {

    private const val TAG = "hailiangxs"

    @JvmStatic
    fun debug(msg: String?) {
        // A null message is logged as the text "null".
        Log.d(TAG, msg ?: "null")
    }

    @JvmStatic
    fun error(msg: String?) {
        Log.e(TAG, msg ?: "null")
    }

    @JvmStatic
    fun e(msg: String?) {
        // Same as error.
        Log.e(TAG, msg ?: "null")
    }

    @JvmStatic
    fun info(tag: String?, msg: String?) {
        Log.i(tag ?: TAG, msg ?: "null")
    }
}
