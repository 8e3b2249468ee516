package com.zalratec.hailiangxs.page.splash

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.StatLabels
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.AdInfoResp
import com.zalratec.hailiangxs.bean.SysInitResp
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.page.main.MainActivity
import com.zalratec.hailiangxs.page.userPrefs.UserPrefsActivity
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.utils.AdEventTracker
import com.zalratec.hailiangxs.utils.AppUtils

/**
 * The launcher screen. It loads the init data, then the ad config; shows the splash ad (pos_1) when
 * one is configured, and goes on when it ends or is skipped: to the gender chooser on the very first
 * run (no reading preference stored), else to the main screen (with the push follow-up it was given).
 * Started with from = "backToForeground" it only shows the ad and closes.
 */
class SplashActivity : BaseActivity() {

    companion object {
        private const val FROM = "from"
        private const val PUSH_EXTRAS = "PUSH_EXTRAS"
        const val BACK_TO_FOREGROUND = "backToForeground"

        /**
         * Returns the companion itself.
         */
        val launcher get() = this

        /** The app came back to the foreground: the splash ad only. */
        fun start(activity: Activity, from: String) {
            activity.startActivity(Intent(activity, SplashActivity::class.java).putExtra(FROM, from))
        }

        /** A push opened while the main screen isn't running: the whole start, then [type] is followed up. */
        fun launch(context: Context, type: String?) {
            context.startActivity(Intent(context, SplashActivity::class.java)
                .putExtra(PUSH_EXTRAS, type)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /**
     * Keeps goOn from running twice, as when both skip and time-over fire.
     */
    private var gone = false

    override fun getLayoutId() = R.layout.activity_splash

    override fun getPageName(): String = StatLabels.SPLASH_PAGE

    override fun initData() {
        // Coming back to the foreground skips init and the ad config. The ad uses the config
        // already held.
        if (intent.getStringExtra(FROM) == BACK_TO_FOREGROUND) {
            showAdOr { finish() }
            return
        }
        BookApi.getInstance().initSystem().subscribe(object : ResponseSubscriber<SysInitResp>() {
            override fun onSuccess(t: SysInitResp?) {
                // Without a result the init data stays as it was.
                val bean = t?.result ?: return
                XsApp.getInstance().sysInitBean = bean
                CachePrefs.setSysInit(bean)
                bean.free_time?.let { XsApp.getInstance().setFreeTime(it.free_time) }
            }

            // The ad config is loaded in onFinish, so it does not depend on onSuccess getting a
            // result.
            override fun onFinish(success: Boolean, t: SysInitResp?, e: Throwable?) {
                loadAdConfig()
            }
        })
    }

    private fun loadAdConfig() {
        BookApi.getInstance().adInfo.subscribe(object : ResponseSubscriber<AdInfoResp>() {
            override fun onSuccess(t: AdInfoResp?) {
                if (AppUtils.isSuccess(t?.code)) XsApp.getInstance().adCache = t?.result
            }

            override fun onFinish(success: Boolean, t: AdInfoResp?, e: Throwable?) {
                // If the page is already closing, neither the ad nor the next screen is shown.
                if (!isFinishing) showAdOr { goOn() }
            }
        })
    }

    /** Shows the pos_1 splash ad when configured and runs [next] once it is over (or at once). */
    private fun showAdOr(next: () -> Unit) {
        // Without a pos_1 config there is no ad and the start goes on at once.
        if (AppUtils.getAdBean("pos_1") == null) {
            next()
            return
        }
        val slot = AdSlot.Builder().setCodeId(AppUtils.getAdUnitId("pos_1")).setSupportDeepLink(true)
            .setImageAcceptedSize(1080, 1920).build()
        TTAdSdk.getAdManager().createAdNative(this).loadSplashAd(slot, object : TTAdNative.SplashAdListener {
            override fun onError(code: Int, message: String?) {
                AdEventTracker.report(1, 1, 1, 1, 0, 1, 0)
                // A failed load goes straight on.
                next()
            }

            override fun onSplashAdLoad(ad: TTSplashAd) {
                AdEventTracker.report(1, 1, 1, 1, 0, 1, 1)
                // An ad that loads after the page began closing is not shown.
                if (isFinishing) return
                findViewById<FrameLayout>(R.id.splashContainer).addView(ad.splashView)
                ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                    override fun onAdClicked(view: View?, type: Int) {
                        AdEventTracker.report(3, 1, 1, 1)
                    }

                    override fun onAdShow(view: View?, type: Int) {
                        AdEventTracker.report(2, 1, 1, 1)
                    }

                    // Skip and time-over both go on. On the main path the gone flag keeps this to
                    // once.
                    override fun onAdSkip() = next()

                    override fun onAdTimeOver() = next()
                })
            }
        }, 3000)
    }

    private fun goOn() {
        if (gone) return
        gone = true
        // No stored reading preference means the very first run.
        if (CachePrefs.hasCateSex()) {
            MainActivity.launch(this, intent.getStringExtra(PUSH_EXTRAS) ?: "2")
        } else {
            UserPrefsActivity(this)
        }
        // The splash closes, so Back does not return to it.
        finish()
    }
}
