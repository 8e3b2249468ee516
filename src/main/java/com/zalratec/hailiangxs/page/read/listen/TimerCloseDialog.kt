/*
 * Shows a bottom-anchored dialog for choosing a stop timer in minutes, stored in SPUtils under
 * "speakTime". onCreate highlights the stored choice. onClick maps the tapped option to 0, 15, 30,
 * 60 or 90, saves it, posts SpeakEvent(4, minutes) and dismisses. Every dismissal, whether from a
 * choice or from tvCancel, ends with onDismiss posting SpeakEvent(5), so a choice produces event 4
 * followed by event 5.
 */
package com.zalratec.hailiangxs.page.read.listen

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.bean.SpeakEvent
import org.greenrobot.eventbus.EventBus

class TimerCloseDialog(var mContext: BaseActivity) : Dialog(mContext), DialogInterface.OnDismissListener,
    View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_timer_close)
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        window!!.setGravity(Gravity.BOTTOM)
        findViewById<TextView>(R.id.tvCloseTimer).setOnClickListener(this)
        findViewById<TextView>(R.id.tv15).setOnClickListener(this)
        findViewById<TextView>(R.id.tv30).setOnClickListener(this)
        findViewById<TextView>(R.id.tv60).setOnClickListener(this)
        findViewById<TextView>(R.id.tv90).setOnClickListener(this)
        // Cancel uses its own listener instead of onClick, so it saves nothing and posts no event
        // 4, though onDismiss still posts SpeakEvent(5).
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
        val currentTime =SPUtils.getInstance().getInt("speakTime",0)
        // With a stored value of 0, which is also the default, tvCloseTimer keeps its layout
        // color; any other value turns it black. Values other than 15, 30, 60 or 90 highlight no
        // option.
        if (currentTime!=0){
            findViewById<TextView>(R.id.tvCloseTimer).setTextColor(mContext.resources.getColor(R.color.black))
        }
        when(currentTime){
            15 ->findViewById<TextView>(R.id.tv15).setTextColor(mContext.resources.getColor(R.color.colorPrimary))
            30 -> findViewById<TextView>(R.id.tv30).setTextColor(mContext.resources.getColor(R.color.colorPrimary))
            60 -> findViewById<TextView>(R.id.tv60).setTextColor(mContext.resources.getColor(R.color.colorPrimary))
            90 -> findViewById<TextView>(R.id.tv90).setTextColor(mContext.resources.getColor(R.color.colorPrimary))
        }
        this.setOnDismissListener(this)
    }


    override fun onClick(v: View?) {
        // Only the five option views are registered with this listener, so the starting 15 is
        // always replaced or matched by one of the branches.
        var currentMinter =15
        if (v==findViewById<TextView>(R.id.tvCloseTimer)){
            currentMinter =0
        }else if (v==findViewById<TextView>(R.id.tv15)){
            currentMinter =15
        }else if (v==findViewById<TextView>(R.id.tv30)){
            currentMinter =30
        }else if (v==findViewById<TextView>(R.id.tv60)){
            currentMinter =60
        }else if (v==findViewById<TextView>(R.id.tv90)){
            currentMinter =90
        }
        // The value is saved before the event is posted, and 0 from tvCloseTimer is stored the
        // same way as a timer length.
        SPUtils.getInstance().put("speakTime",currentMinter)
        EventBus.getDefault().post(SpeakEvent(4,currentMinter))
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        EventBus.getDefault().post(SpeakEvent(5))
    }
}
