/*
 * Prompts the user to upgrade when the upgrade info in the app's startup data has a higher version
 * code than the installed app, and opens a download dialog on confirmation. check() in the
 * companion makes that comparison and shows the prompt. While shown, the prompt is registered on
 * EventBus so that an UpgradeFailEvent closes it. A force_upgrade of "1" hides the later button,
 * blocks cancelling and keeps the prompt up behind the download dialog. A value of "0" lets the
 * prompt close once the download dialog is shown.
 */
package com.zalratec.hailiangxs.page.upgrade

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.bean.UpgradeBean
import com.zalratec.hailiangxs.bean.UpgradeFailEvent
import com.zalratec.hailiangxs.utils.ToastUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PromptDialog(context: Context, data: UpgradeBean) : Dialog(context), View.OnClickListener {

    var mCancelView: View? = null
    var mConfirmView: View? = null
    /**
     * Supplies the force flag, the description text and the download URL.
     */
    var mData: UpgradeBean = data

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered here and unregistered in dismiss(), or in onDetachedFromWindow() when the
        // activity goes while the dialog still shows.
        EventBus.getDefault().register(this)
        // Android requires window features to be requested before setContentView, which runs
        // below.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCanceledOnTouchOutside(false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_promptview)
        val window = getWindow()
        window.setBackgroundDrawableResource(android.R.color.transparent)
        val lp = window.attributes
        // Dims what lies behind by 0.4 on the 0 (none) to 1 (opaque) scale; FLAG_DIM_BEHIND below
        // turns the dimming on.
        lp.dimAmount = 0.4f
        window.attributes = lp
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        findViewById<TextView>(R.id.tvUpdate).setOnClickListener(this)
        findViewById<TextView>(R.id.tvThink).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        // Any value other than "1" shows the later button and allows cancelling.
        if (mData.force_upgrade == "1") {
            setCancelable(false)
            findViewById<TextView>(R.id.tvThink).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvThink).visibility = View.VISIBLE
            setCancelable(true)
        }

        // A null or empty text keeps the layout's default description.
        if (!TextUtils.isEmpty(mData.text)) {
            findViewById<TextView>(R.id.tvDes).text = mData.text
        }
    }

    override fun onClick(v: View?) {
        if (v == findViewById<TextView>(R.id.tvThink)) {
            dismiss()
        } else if (v == findViewById<TextView>(R.id.tvUpdate)) {

            // The download dialog gets 1 for a forced upgrade and 0 otherwise.
            var dialog = DownloadDialog(context, mData.url, if (mData.force_upgrade == "1") 1 else 0)
            dialog.show()

            // Only "0" closes the prompt here, so with any other flag value the prompt stays
            // behind the download dialog.
            if (mData.force_upgrade == "0") {
                dismiss()
            }
        }
    }

    override fun dismiss() {
        EventBus.getDefault().unregister(this)
        super.dismiss()
    }

    override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }

    /**
     * Delivered on the main thread, so dismiss works on the window from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFail(event: UpgradeFailEvent) {
        dismiss()
    }

    companion object UpgradeChecker {
        fun check(context: Context, showToast: Boolean) {
            // Any exception is caught and ignored, so a failed check shows neither a dialog nor a
            // toast. Missing startup data or missing upgrade info also shows nothing.
            try {
                val bean = XsApp.getInstance().sysInitBean
                if (bean != null) {
                    val upgradeBean = bean.upgrade_info
                    if (upgradeBean != null) {
                        // Only a strictly higher server code prompts. Equal codes, for example 12
                        // and 12, count as up to date, and the toast appears only when showToast
                        // is true.
                        if (upgradeBean.version_code > XsApp.getInstance().versionCode) {
                            var dialog = PromptDialog(context, upgradeBean)
                            dialog.show()
                        } else {
                            if (showToast){
                                ToastUtils.showToast("已经是最新版本")
                            }
                        }
                    }
                }

            } catch (e: Exception) {
            }

        }
    }

}
