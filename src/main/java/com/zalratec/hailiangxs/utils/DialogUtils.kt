package com.zalratec.hailiangxs.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.dialog.PasswordDialog
import com.zalratec.hailiangxs.page.feedback.FeedbackDialog
import com.zalratec.hailiangxs.page.main.shujia.PraiseDialog
import com.zalratec.hailiangxs.page.share.ShareDialog

/** The app's small dialogs; each one calls back the listener the caller gives. */
object DialogUtils {

    /**
     * instance and getInstance both give this object, for Java callers.
     */
    @JvmField
    val instance: DialogUtils = this

    @JvmStatic
    fun getInstance(): DialogUtils = this

    interface OnConfirmListener {
        fun onConfirm()
    }

    /**
     * Showing a dialog on a finishing or destroyed activity can throw BadTokenException, so every
     * show checks this first and otherwise does nothing.
     */
    private fun usable(activity: Activity?) = activity != null && !activity.isFinishing && !activity.isDestroyed

    /** Title, message, "取消" and "确定"; "确定" goes to the listener. */
    @JvmStatic
    fun showConfirmDialog(activity: Activity, title: String?, message: String?, listener: DialogInterface.OnClickListener) {
        if (!usable(activity)) return
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setNegativeButton("取消", null)
            .setPositiveButton("确定", listener)
            .show()
    }

    /**
     * Same dialog as showConfirmDialog.
     */
    fun show(activity: Activity, title: String?, message: String?, listener: DialogInterface.OnClickListener) =
        showConfirmDialog(activity, title, message, listener)

    /** Asks the user to rate the app in the store of this channel. */
    fun show(activity: Activity) {
        if (!usable(activity)) return
        // The store package comes from AppUtils.marketPackage.
        PraiseDialog(activity, AppUtils.marketPackage).show()
    }

    /** The account is in use on another device: confirming logs in here instead. */
    @JvmStatic
    fun showReplaceLoginDialog(activity: Activity, listener: OnConfirmListener) {
        if (!usable(activity)) return
        AlertDialog.Builder(activity)
            .setTitle("提示")
            .setMessage("该账号已在其他设备登录，是否在本设备登录？")
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { dialog, _ ->
                dialog.dismiss()
                // The dialog is dismissed before the listener runs, so a listener that opens
                // another page never finds this dialog still up.
                listener.onConfirm()
            }
            .show()
    }

    /** The book of a password code, with the code's text as chapter. */
    @JvmStatic
    fun showBookDialog(activity: Activity, book: Books.Book, text: String) {
        if (!usable(activity)) return
        PasswordDialog(activity, book, text).show()
    }

    @JvmStatic
    fun showShareDialog(activity: Activity, shareImg: String? = "") {
        if (!usable(activity)) return
        // A null image is passed on as "".
        ShareDialog(activity, img = shareImg ?: "").show()
    }

    @JvmStatic
    fun showServiceDialog(activity: Activity) {
        if (!usable(activity)) return
        AlertDialog.Builder(activity)
            .setTitle("联系客服")
            .setMessage("遇到问题可在「意见反馈」中留言，客服会尽快回复您。")
            .setPositiveButton("知道了", null)
            .show()
    }

    @JvmStatic
    fun showCoinDialog(activity: Activity, coin: Any?) {
        if (!usable(activity)) return
        AlertDialog.Builder(activity)
            .setTitle("兑换成功")
            .setMessage("恭喜获得${coin ?: 0}积分")
            .setPositiveButton("确定", null)
            .show()
    }

    @JvmStatic
    fun showFeedbackDialog(activity: Activity) {
        if (!usable(activity)) return
        FeedbackDialog(activity).show()
    }
}
