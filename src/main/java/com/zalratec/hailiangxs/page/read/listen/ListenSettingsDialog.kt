/*
 * Shows a bottom-anchored, untitled dialog where the user steps the read-aloud speed and picks one
 * of three voice values, all stored in CachePrefs. onCreate inflates the layout, highlights the
 * stored voice through setModeColor, sends the six buttons to onClick and shows the stored speed.
 * Each change is written to CachePrefs first and then announced with an EventBus SpeakEvent: 2 for
 * speed and 3 for voice. setModeColor must run after every voice change so the highlight matches
 * the stored value.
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
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.bean.SpeakEvent
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.utils.ToastUtils
import org.greenrobot.eventbus.EventBus

class ListenSettingsDialog(var mContext: BaseActivity) : Dialog(mContext), DialogInterface.OnDismissListener,
    View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The no-title feature must be requested before any content is set. The transparent window
        // background lets the layout's own background show through.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_listen_settings)
        // Full width and content height, together with the bottom gravity below, make the dialog
        // sit as a sheet along the bottom edge of the screen.
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        window!!.setGravity(Gravity.BOTTOM)
        setModeColor()
        findViewById<TextView>(R.id.ll_speed_down).setOnClickListener(this)
        findViewById<TextView>(R.id.ll_speed_up).setOnClickListener(this)
        findViewById<TextView>(R.id.voice_name_man).setOnClickListener(this)
        findViewById<TextView>(R.id.voice_name_woman).setOnClickListener(this)
        findViewById<TextView>(R.id.voice_name_girl).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
        this.setOnDismissListener(this)
        //当前速度
        findViewById<TextView>(R.id.tv_speed_current).text ="当前速度:"+CachePrefs.getBdSpeakSpeed()
    }


    /**
     * The clicked view is found by comparing it with each button looked up by id. Each branch
     * reads the current prefs value again rather than keeping a copy.
     */
    override fun onClick(v: View?) {
        //减速

        if (v==findViewById<TextView>(R.id.ll_speed_down)){
            val oldSeep= CachePrefs.getBdSpeakSpeed()
            // These two guards keep the speed between 1 and 10; at a limit, the press only shows a
            // toast, and nothing is saved or posted. For example, a speed of 5 going down becomes
            // 4, is saved, the label shows 当前速度:4 and SpeakEvent(2) is posted.
            if (oldSeep<=1){
                ToastUtils.show("已经到了最慢速度了！")
                return
            }
            val newSeep =oldSeep-1
            CachePrefs.setBdSpeakSpeed(newSeep)
            findViewById<TextView>(R.id.tv_speed_current).text ="当前速度:"+newSeep
            EventBus.getDefault().post(SpeakEvent(2))
        }else if (v==findViewById<TextView>(R.id.ll_speed_up)){//加速
            val oldSeep= CachePrefs.getBdSpeakSpeed()
            if (oldSeep>=10){
                ToastUtils.show("已经到了最快速度了！")
                return
            }
            val newSeep =oldSeep+1
            CachePrefs.setBdSpeakSpeed(newSeep)
            findViewById<TextView>(R.id.tv_speed_current).text ="当前速度:"+newSeep
            EventBus.getDefault().post(SpeakEvent(2))
        }else if (v==findViewById<TextView>(R.id.voice_name_man)){  //男

            // The value is written and the event posted only when the stored voice differs, so
            // tapping the voice that is already selected sends no SpeakEvent(3).
            if (CachePrefs.getBdSpeakVoiceName()!="3"){
                CachePrefs.setBdSpeakVoiceName("3")
                EventBus.getDefault().post(SpeakEvent(3))
                setModeColor()
            }
        }else if (v==findViewById<TextView>(R.id.voice_name_woman)){//女
            if (CachePrefs.getBdSpeakVoiceName()!="0"){
                CachePrefs.setBdSpeakVoiceName("0")
                EventBus.getDefault().post(SpeakEvent(3))
                setModeColor()
            }
        }else if (v==findViewById<TextView>(R.id.voice_name_girl)){//有情感的女
            if (CachePrefs.getBdSpeakVoiceName()!="4"){
                CachePrefs.setBdSpeakVoiceName("4")
                EventBus.getDefault().post(SpeakEvent(3))
                setModeColor()
            }
        }else if (v==findViewById<TextView>(R.id.tvCancel)){
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {

    }

    /**
     * 设置文字颜色
     */
    fun setModeColor() {
        // All three are reset to black first, so that after a change only the one matching the
        // stored value stays in colorPrimary.
        findViewById<TextView>(R.id.voice_name_man).setTextColor(mContext.resources.getColor(R.color.black))
        findViewById<TextView>(R.id.voice_name_woman).setTextColor(mContext.resources.getColor(R.color.black))
        findViewById<TextView>(R.id.voice_name_girl).setTextColor(mContext.resources.getColor(R.color.black))

        // A stored value other than "3", "4" or "0" leaves all three black.
        when (CachePrefs.getBdSpeakVoiceName()) {

            "3" -> {
                findViewById<TextView>(R.id.voice_name_man)
                    .setTextColor(mContext.resources.getColor(R.color.colorPrimary))
            }
            "4" -> {
                findViewById<TextView>(R.id.voice_name_girl)
                    .setTextColor(mContext.resources.getColor(R.color.colorPrimary))
            }
            "0" -> {
                findViewById<TextView>(R.id.voice_name_woman)
                    .setTextColor(mContext.resources.getColor(R.color.colorPrimary))
            }
        }
    }
}
