/*
 * Clears the downloading flag once the download pipeline finishes, whether it succeeded or failed.
 */
package com.zalratec.hailiangxs.utils

import com.zalratec.hailiangxs.rxjava.SimpleEasySubscriber

class DownloadDatSubscriber : SimpleEasySubscriber<Any?>() {
    override fun onFinish(suc: Boolean, result: Any?, throwable: Throwable?) {
        super.onFinish(suc, result, throwable)
        BDSpeakUtil.setDownloading(false)
    }
}
