/*
 * Modal dialog that dims the activity behind it and offers two actions: close it, or start
 * FullScreenVideoActivity with the "readRest" tag and this bookId and then close.
 */
package com.zalratec.hailiangxs.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.page.videoad.FullScreenVideoActivity

class RestDialog(val mContext: Activity, val bookId: Int) : Dialog(mContext) {

    override fun show() {
        super.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rest)
        val window = window
        // Transparent window background means only what the layout draws is visible, without the
        // default dialog frame.
        window.setBackgroundDrawableResource(android.R.color.transparent)
        val lp = window.attributes
        lp.dimAmount = 0.6f
        window.attributes = lp
        // Makes the dimAmount of 0.6 set above take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        setCanceledOnTouchOutside(true)

        findViewById<LinearLayout>(R.id.layoutClose).setOnClickListener {
            dismiss()
        }

        findViewById<RelativeLayout>(R.id.rlRest).setOnClickListener {
            FullScreenVideoActivity.start(mContext, "readRest", bookId)
            dismiss()
        }
    }
}
