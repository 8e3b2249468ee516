/*
 * Shows a dialog for reporting a bad chapter or switching to another site. onCreate sets up a
 * three-column grid of sites through ReportWrongAdapter and shows a loading label. Tapping a site
 * passes its Xpath to the caller's onChangeWebsite callback and closes the dialog. Tapping
 * feedback sends a FeedBack for this book and chapter, limited to one every 30 seconds through
 * CachePrefs. The dialog closes at once, and an alert confirms a successful submit.
 */
package com.zalratec.hailiangxs.page.read.transcode

import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.view.Window
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.FeedBack
import com.zalratec.hailiangxs.bean.Xpath
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.utils.ToastUtils
import kotlinx.android.synthetic.main.dialog_report_wrong.*
import okhttp3.ResponseBody

/**
 * 章节报错
 */
class ReportWrongDialog constructor(context: BaseActivity, var bookId: Int, var chapter: Int, var chapterName: String) :
        Dialog(context), View.OnClickListener {
    /**
     * Stays null until onCreate runs.
     */
    var mReportWrongAdapter: ReportWrongAdapter? = null
    var context: BaseActivity = context
    /**
     * Set by the caller. If it is null, tapping a site only closes the dialog.
     */
    var onChangeWebsite: ((xpath: Xpath?) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_report_wrong)
        mWebsiteRv.layoutManager = GridLayoutManager(context, 3)
        mReportWrongAdapter = ReportWrongAdapter(context).apply {
            setOnItemClick {
                onChangeWebsite?.invoke(it)
                // The qualifier makes the call close the dialog, not act on the apply receiver
                // (the adapter).
                this@ReportWrongDialog.dismiss()
            }
        }
        mWebsiteRv.adapter = mReportWrongAdapter
        mFeedbackTv.setOnClickListener(this)
        mCancelTv.setOnClickListener(this)
        // The loading label is visible from the moment the dialog is created.
        mNoDataTv.text = "加载中..."
        mNoDataTv.visibility = View.VISIBLE
    }

    override fun onClick(v: View?) {
        when (v) {
            mFeedbackTv -> {
                // Time is in whole seconds, the same unit as the stored time.
                val nowtime = System.currentTimeMillis() / 1000
                // Example: last report at 1000, now 1020 gives 20 < 30, so the tap is refused and
                // the stored time is left as is. At 1030 the tap goes through.
                if ((nowtime - CachePrefs.getLastReportWrongChapterTime()) < 30) {
                    ToastUtils.show("操作太频繁，请稍等再试")
                    return
                }
                // The time is stored before the request finishes, so a failed submit still starts
                // the 30-second wait.
                CachePrefs.setLastReportWrongChapterTime(nowtime)
                // Arguments are passed by position. The constants go as written, and the chapter
                // is the last argument.
                val feedBackInnter = FeedBack.FeedBackInnter(
                        bookId,
                        4,
                        "无",
                        "章节报错",
                        XsApp.getInstance().versionName,
                        UserManager.getUserToken(),
                        1,
                        XsApp.getInstance().channel,
                        chapter
                )
                BookApi.getInstance().submitFeedback(FeedBack(feedBackInnter)).subscribe(object : ResponseSubscriber<ResponseBody?>() {
                    override fun onSuccess(body: ResponseBody?) {
                        // Uses the activity context, because the dialog has usually closed by the
                        // time the response arrives.
                        AlertDialog.Builder(context)
                                .setTitle("提示")
                                .setMessage("错误提交成功，请在10分钟后点击右上角刷新获取正确章节，如果没有处理，请点击右上角问题反馈，我们会第一时间处理。")
                                .setPositiveButton("确定",null)
                                .create()
                                .show()
                        // Has no effect if the dialog already closed after the request was sent.
                        dismiss()
                    }
                })
                // Closes without waiting for the response. The subscriber still receives the
                // result.
                dismiss()
            }
            mCancelTv -> {
                dismiss()
            }
        }
    }
}
