/*
 * Shows a modal rating prompt and records the user's answer in SPUtils preferences under the two
 * companion keys. Declining stores the current time under RECORD_WEEK. Accepting opens this app's
 * store page in the destChannel package and stores USER_PRAISE as true; if that launch throws, it
 * stores false and the current time instead.
 */
package com.zalratec.hailiangxs.page.main.shujia

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.blankj.utilcode.util.SPUtils
import com.zalratec.hailiangxs.R

class PraiseDialog(
    var mContext: Activity,
    var destChannel: String
) : Dialog(mContext) {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before setContentView, or the framework throws because a window feature is
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_praise)
        val window = window
        window.setBackgroundDrawableResource(android.R.color.transparent)
        val lp = window.attributes
        lp.dimAmount = 0.4f
        window.attributes = lp
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // Back still cancels the dialog, and in that case neither key is written.
        setCanceledOnTouchOutside(false)
        findViewById<View>(R.id.viewLeft).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // 记录本次提示的时间
                SPUtils.getInstance().put(RECORD_WEEK, System.currentTimeMillis())
                dismiss()
            }
        })
        findViewById<View>(R.id.viewRight).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                marketPraise()
                dismiss()
            }
        })
    }

    fun marketPraise() {
        try {
            val uri = Uri.parse("market://details?id=" + mContext.packageName)
            val goMarket = Intent(Intent.ACTION_VIEW, uri)
            // Tying the intent to destChannel makes startActivity throw ActivityNotFoundException
            // when that package is absent or cannot handle market URIs, which sends control to the
            // catch below.
            goMarket.setPackage(destChannel)
            goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext.startActivity(goMarket)
            SPUtils.getInstance().put(USER_PRAISE, true)
        } catch (e: Exception) {
            SPUtils.getInstance().put(USER_PRAISE,false)
            SPUtils.getInstance().put(RECORD_WEEK,System.currentTimeMillis())
            e.printStackTrace()
        }

    }

    override fun show() {
        super.show()
    }

    companion object {
        var USER_PRAISE = "user_praise" //用户是否好评
        var RECORD_WEEK = "record_week" //用户记录，下次几点提示
    }
}
