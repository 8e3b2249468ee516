/*
 * Shows an upgrade download as a dialog that listens on EventBus. onCreate builds the views,
 * registers the dialog and starts UpgradeService; the progress and failure events then drive
 * onProgress and onFail.
 */
package com.zalratec.hailiangxs.page.upgrade

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.zalratec.hailiangxs.bean.UpgradeDownloadEvent
import com.zalratec.hailiangxs.bean.UpgradeFailEvent
import com.zalratec.hailiangxs.service.UpgradeService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Upgrade download progress: starts UpgradeService for [url] and shows its progress; forced (1) cannot be cancelled.
 */
class DownloadDialog(context: Context, val url: String?, val forced: Int) : Dialog(context) {

    lateinit var progressBar: ProgressBar
    lateinit var progressText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        // Comes before super.onCreate and setContentView, because a window feature must be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
        progressText = TextView(context).apply { text = "正在下载 0%" }
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            addView(progressText)
            addView(progressBar)
        })
        // The back key dismisses only a non-forced dialog; outside taps never do.
        setCancelable(forced != 1)
        setCanceledOnTouchOutside(false)
        EventBus.getDefault().register(this)
        UpgradeService(context, url)
    }

    override fun dismiss() {
        // Both dismiss and detaching unregister, so the dialog stops receiving events however it
        // goes away.
        EventBus.getDefault().unregister(this)
        super.dismiss()
    }

    override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProgress(event: UpgradeDownloadEvent) {
        progressBar.progress = event.progress
        progressText.text = "正在下载 ${event.progress}%"
        // A forced dialog stays open at 100%; only a non-forced one closes itself when the
        // download reaches 100.
        if (event.progress >= 100 && forced != 1) dismiss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFail(event: UpgradeFailEvent) {
        // A failure closes the dialog even when it is forced.
        dismiss()
    }
}
