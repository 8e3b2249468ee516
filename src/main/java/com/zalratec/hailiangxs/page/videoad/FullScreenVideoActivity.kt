/*
 * Loads a reward video for the ad position picked from the tag extra and shows it as soon as it
 * loads. The rewarded flag links two callbacks: onRewardVerify sets it and onAdClose reads it, so
 * reward runs only when verification came before the close. The activity finishes on a load error
 * or when the ad closes, with or without a reward.
 */
package com.zalratec.hailiangxs.page.videoad

import android.app.Activity
import android.content.Intent
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.StatLabels
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.AdPostion
import com.zalratec.hailiangxs.bean.RetroactiveEvent
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.page.login.PostVideoFreeAdSubscriber
import com.zalratec.hailiangxs.utils.AdEventTracker
import com.zalratec.hailiangxs.utils.AppUtils
import com.zalratec.hailiangxs.utils.ToastUtils
import org.greenrobot.eventbus.EventBus

/**
 * Plays a reward video and closes. Once it was watched to the reward: from the sign-in page ("sign")
 * the make-up sign-in goes on (RetroactiveEvent); otherwise (reading rest) the ad-free time is fetched
 * again, stored and announced (RewardVideoEvent).
 */
class FullScreenVideoActivity : BaseActivity() {

    companion object {
        private const val TAG = "tag"
        private const val BOOK_ID = "bookId"

        @JvmStatic
        fun start(ctx: Activity, tag: String, bookId: Int) {
            ctx.startActivity(Intent(ctx, FullScreenVideoActivity::class.java).putExtra(TAG, tag).putExtra(BOOK_ID, bookId))
        }
    }

    private var rewarded = false

    override fun getLayoutId() = R.layout.activity_full_screen_video

    override fun getPageName(): String = StatLabels.VIDEO_AD

    override fun initData() {
        // A missing tag becomes an empty string and so picks the reading-rest position.
        val tag = intent.getStringExtra(TAG) ?: ""
        val pos = if (tag == "sign") AdPostion.VIDEO_SIGN else AdPostion.VIDEO_READ_REST
        // The position string minus its pos_ prefix is parsed for the tracker: pos_7 gives 7, and
        // non-numeric text after the prefix would throw.
        val posNumber = pos.removePrefix("pos_").toInt()
        val slot = AdSlot.Builder().setCodeId(AppUtils.getAdUnitId(pos)).setSupportDeepLink(true)
            .setImageAcceptedSize(1080, 1920).setUserID(UserManager.getUid().toString()).build()
        TTAdSdk.getAdManager().createAdNative(this).loadRewardVideoAd(slot, object : TTAdNative.RewardVideoAdListener {
            override fun onError(code: Int, message: String?) {
                AdEventTracker.report(1, posNumber, 1, 4, 0, 1, 0)
                // A load failure tells the user and closes without any reward.
                ToastUtils.show("视频加载失败，请稍后再试")
                finish()
            }

            override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
                AdEventTracker.report(1, posNumber, 1, 4, 0, 1, 1)
                ad.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
                    override fun onAdShow() {
                        AdEventTracker.report(2, posNumber, 1, 4)
                    }

                    override fun onVideoComplete() {}

                    override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?) {
                        // Keeps the verification result; a false result leaves the close without a
                        // reward.
                        rewarded = rewardVerify
                    }

                    override fun onAdClose() {
                        // Closing before any verification leaves rewarded false, so no reward is
                        // given.
                        if (rewarded) reward(tag)
                        finish()
                    }
                })
                ad.showRewardVideoAd(this@FullScreenVideoActivity)
            }
        })
    }

    private fun reward(tag: String) {
        XsApp.getInstance().trackEventWithLabel(StatLabels.VIDEO_AD, tag)
        // Only the tag "sign" posts the event; any other tag, including an empty one, fetches the
        // free time through PostVideoFreeAdSubscriber.
        if (tag == "sign") {
            EventBus.getDefault().post(RetroactiveEvent())
        } else {
            BookApi.getInstance().freeTime.subscribe(PostVideoFreeAdSubscriber())
        }
    }
}
