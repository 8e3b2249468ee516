package com.zalratec.hailiangxs.manager

import android.graphics.Bitmap
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.hz.yl.b.HhInfo
import com.hz.yl.b.mian.NativeListener
import com.zalratec.hailiangxs.rx.ResponseSubscriber
import com.zalratec.hailiangxs.utils.AdEventTracker
import com.zalratec.hailiangxs.utils.image.ImageLoader
import com.zalratec.hailiangxs.utils.LogUtils
import rx.Observable
import rx.functions.Func1
import rx.schedulers.Schedulers

class AdManager private constructor() {
    private val cacheLMAdList = mutableListOf<LmCachedAd>()
    private val mShuJiaCover = mutableListOf<TTFeedAd>()

    fun getMShuJiaCover(): MutableList<TTFeedAd> {
        return mShuJiaCover
    }
    data class LmCachedAd(val info: HhInfo, val bitmap: Bitmap)

    companion object {
        /**
         * A single shared instance, created on first access, holds both caches for the listeners.
         */
        val instance: AdManager by lazy { AdManager() }
    }

    // -------------------------
    // 预加载书架广告
    // -------------------------
    class PreShuJiaFeedListener : TTAdNative.FeedAdListener {
        override fun onError(code: Int, message: String) {
            LogUtils.e("=======>>> preShuJiaListFeed $code   $message")
            // A failed load is reported with count 0, the same event as a successful load, so the
            // count separates the two.
            AdEventTracker.reportAdEvent(1, 2, 1, 6, status = 3, count = 0)
        }
        override fun onFeedAdLoad(ads: MutableList<TTFeedAd>?) {
            if (ads != null) {
                LogUtils.e("=======>>> preShuJiaListFeed ads${ads.size}")
                // Ads accumulate across loads; nothing here clears or dedupes the list, so
                // repeated preloads grow it.
                instance.getMShuJiaCover().addAll(ads)
                AdEventTracker.reportAdEvent(1, 2, 1, 6, status = 3, count = ads.size)
            }
        }
    }

    // -------------------------
    // LM 广告监听器
    // -------------------------
    class LMReadAdListener : NativeListener {
        override fun LoadSuccess(hhInfoList: MutableList<HhInfo>?) {
            if (hhInfoList != null) {
                // Bitmaps are fetched off the main thread before the ads are cached
                Observable.just("").observeOn(Schedulers.io())
                    .map(ImageLoadFunc(hhInfoList))
                    .subscribe(ResponseSubscriber<Unit>())
                AdEventTracker.reportAdEvent(1, 8, 5, 6, status = 5, count = hhInfoList.size)
            }
        }

        override fun LoadError(s: String?) {
            LogUtils.e(s)
            AdEventTracker.reportAdEvent(1, 8, 5, 6, status = 5, count = 0)
        }

        /**
         * The string passed in is only the trigger from Observable.just and carries no data; the
         * work runs on the io scheduler.
         */
        class ImageLoadFunc(private val list: MutableList<HhInfo>) : Func1<String, Unit> {
            override fun call(str: String) {
                loadBitmaps(str)
            }

            private fun loadBitmaps(str: String) {
                list.forEach { lmad ->
                    ImageLoader.loadBitmap(lmad.imgurl)?.let {
                        // Only entries whose bitmap loaded are cached, so the cache can hold fewer
                        // ads than the listener received; an ad whose image returns null is
                        // dropped.
                        instance.cacheLMAdList.add(LmCachedAd(lmad, it))
                    }
                }
            }
        }
    }
}
