/*
 * Shows short toasts on the main thread through the application context, posting to mainHandler
 * when called from another thread.
 */
package com.zalratec.hailiangxs.utils

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.Toast
import com.zalratec.hailiangxs.XsApp

/** Short toasts from any thread; empty messages are not shown. */
object ToastUtils {

    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun show(msg: String?) {
        if (TextUtils.isEmpty(msg)) return
        // Before the app object exists, nothing is shown.
        val app = XsApp.getInstance() ?: return
        // A toast needs a looper thread, so calls from other threads are posted to the main one.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, msg, Toast.LENGTH_SHORT).show()
        } else {
            mainHandler.post { Toast.makeText(app, msg, Toast.LENGTH_SHORT).show() }
        }
    }

    @JvmStatic
    fun showToast(msg: String?) = show(msg)
}
