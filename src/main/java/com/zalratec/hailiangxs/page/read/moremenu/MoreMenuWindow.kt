/*
 * Builds the reading screen's drop-down menu with feedback, share, book intro and auto-purchase
 * rows. The constructor inflates the layout, wires the rows and creates the PopupWindow. show()
 * opens it below anchorView and dims the activity window, and the dismiss listener undoes the
 * dimming. The feedback, share and intro rows call the Listener and close the menu. The
 * auto-purchase row flips the flag in CachePrefs and redraws itself, leaving the menu open.
 */
package com.zalratec.hailiangxs.page.read.moremenu

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.manager.CachePrefs

class MoreMenuWindow(var context: Activity, var anchorView: View?) {

    private var popupWindow: PopupWindow? = null
    /**
     * Set through addListener; while it is null, the three callback rows only dismiss the menu.
     */
    private var listener: Listener? = null

    private var autoPayIcon: ImageView? = null
    private var autoPayText: TextView? = null

    init {
        val popView = LayoutInflater.from(context).inflate(R.layout.read_more_menu, null, false)
        //意见反馈
        val feedBackView: View? = popView.findViewById(R.id.llFeedBack)
        //分享页面
        val shareView: View? = popView.findViewById(R.id.ll_share)
        //是否自动购买
        val autoPayView: View? = popView.findViewById(R.id.ll_isAutoPay)
        //内容简介
        val bookIntroView: View? = popView.findViewById(R.id.llBookIntro)

        autoPayIcon = popView.findViewById(R.id.mIvisAuto)
        autoPayText = popView.findViewById(R.id.mTvisAuto)

        feedBackView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onFeedBack()
                popupWindow?.dismiss()
            }
        })

        bookIntroView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onBookIntro()
                popupWindow?.dismiss()
            }
        })

        shareView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onShareListener()
                popupWindow?.dismiss()
            }
        })

        autoPayView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Stores the negation of the current flag, then redraws the row to match it.
                CachePrefs.setAutoBuy(!CachePrefs.isAutoBuy())
                updateAutoPayState()
            }
        })

        // The last argument makes the window focusable; with the background set below, a touch
        // outside closes it.
        popupWindow = PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow?.isTouchable = true
        // Restores full opacity however the menu closes, undoing the 0.4 alpha set in show().
        popupWindow?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                val window = context.window
                val layoutParams = context.window.attributes
                layoutParams.alpha = 1f
                window.attributes = layoutParams
            }
        })

        // Syncs the row with the stored flag at construction.
        updateAutoPayState()
    }

    /**
     * When auto-buy is on the row offers to cancel it; otherwise it offers to turn it on.
     */
    fun updateAutoPayState() {
        if (CachePrefs.isAutoBuy()) {
            autoPayIcon?.setImageResource(R.drawable.ic_isauto_pay)
            autoPayText?.text = "取消购买"
        } else {
            autoPayIcon?.setImageResource(R.drawable.ic_no_auto_pay)
            autoPayText?.text = "自动购买"
        }
    }

    /**
     * Returns this so the call can be chained with show().
     */
    fun addListener(listener: Listener?): MoreMenuWindow {
        this.listener = listener
        return this
    }

    fun show() {
        popupWindow?.showAsDropDown(anchorView)
        val window = context.window
        val layoutParams = context.window.attributes
        // Only the activity window is dimmed; the popup is a separate window and keeps full
        // opacity.
        layoutParams.alpha = 0.4f
        window.attributes = layoutParams
    }

    interface Listener {

        //标记为问题
        fun onFeedBack()

        //分享
        fun onShareListener()

        //内容简介
        fun onBookIntro()
    }
}
