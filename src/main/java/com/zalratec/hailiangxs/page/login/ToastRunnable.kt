/*
 * Wraps a toast message in a Runnable so runOnUiThread can show it.
 */
package com.zalratec.hailiangxs.page.login

import com.zalratec.hailiangxs.utils.ToastUtils

class ToastRunnable internal constructor(private val message: String?) : Runnable {
    override fun run() {
        ToastUtils.show(message)
    }
}
