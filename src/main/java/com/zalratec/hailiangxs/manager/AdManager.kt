/*
 * Keeps in-memory queues of prefetched feed ads for several screen slots and hands them out one at
 * a time. Each pop method takes the head of its list and asks for a refill. Some refills load
 * directly through TTAdNative, HmNative or NativeExpressAD. Others post an EventBus event instead.
 * Load listeners append results to the shared lists, and some first load bitmaps on an io thread
 * so cached entries carry ready images. init must run before anything touches the lateinit
 * mTTAdNative, and a pop returns null when its slot's ad bean is missing or its list is empty.
 */
package com.zalratec.hailiangxs.manager

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.hz.yl.b.HhInfo
import com.hz.yl.b.mian.HmNative
import com.hz.yl.b.mian.NativeListener
import com.hz.yl.b.mian.XMain
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.bean.PreLoadChapterBottomFeedEvent
import com.zalratec.hailiangxs.bean.PreLoadFeedEvent
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.utils.AdEventTracker
import com.zalratec.hailiangxs.utils.AppUtils
import com.zalratec.hailiangxs.utils.LogUtils
import com.zalratec.hailiangxs.utils.image.ImageLoader
import org.greenrobot.eventbus.EventBus
import rx.Observable
import rx.functions.Func1
import rx.schedulers.Schedulers

object AdManager {
    /** Callers reach the one AdManager as AdManager.x, AdManager.instance.x and AdManager.getInstance().x. */
    @JvmField val instance = this
    fun getInstance() = this

    /**
     * Assigned only in init from the Application context. preLoadSCFeed, preShuJiaCover and
     * preShuJiaListFeed use it, so calling them before init throws
     * UninitializedPropertyAccessException. The other preloads create a fresh native from their
     * Activity instead.
     */
    lateinit var mTTAdNative: TTAdNative

    /**
     * Lets only one home-feed request run at a time. preLoadFeed sets it, and only
     * PreLoadFeedListener clears it, in onError or after its bitmaps have loaded.
     */
    var preLoadFeedLoading = false
    /**
     * Every list below works as a FIFO queue: listeners append to the end and pop methods remove
     * index 0.
     */
    var mainisFeedList = mutableListOf<MainisCachedAd>()
    var mainisChapterBottomFeedList = mutableListOf<MainisCachedBottomAd>()
    var cataFeedList = mutableListOf<TTFeedAd>()
    var rankFeedList = mutableListOf<TTFeedAd>()
    var scFeedList = mutableListOf<TTFeedAd>()
    var mShuJiaCover = mutableListOf<TTFeedAd>()
    var mShuJiaList = mutableListOf<TTFeedAd>()
    private var cacheLMAdList = mutableListOf<LmCachedAd>()
    var gdtSJList = mutableListOf<NativeExpressADView>()

    @JvmStatic
    @Synchronized
    fun init(context: Application) {
        TTAdSdk.init(context, buildConfig(context))
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(context)
        // These two preloads must come after mTTAdNative is assigned, because both call it.
        preShuJiaCover()
        preShuJiaListFeed()
        // Only stores the key for the LM SDK. No LM ads are requested until hasLMFeed or popLmAd
        // calls preloadLMReadAd.
        XMain.getInstance().setAppKey(context, AppUtils.instance.getResourceString(R.string.lm_app_key))
    }

    /**
     * App id and app name come from string resources. The numeric options go to the SDK as
     * written.
     */
    fun buildConfig(context: Context): TTAdConfig {
        return TTAdConfig.Builder()
            .appId(AppUtils.instance.getResourceString(R.string.mianis_app_id))
            .useTextureView(true)
            .appName(AppUtils.instance.getResourceString(R.string.app_name))
            .titleBarTheme(1)
            .allowShowNotify(true)
            .allowShowPageWhenScreenLock(true)
            .debug(true)
            .directDownloadNetworkType(4, 3)
            .supportMultiProcess(false)
            .build()
    }

    // 首页信息流广告缓存
    fun hasMainisFeed(reLoad: Boolean = true): Boolean {

        // With reLoad true (the default), an empty cache posts PreLoadFeedEvent. The result
        // reflects the current size, so this call still returns false even though a refill was
        // just asked for.
        if (mainisFeedList.size == 0 && reLoad) {
            // 预加载
            EventBus.getDefault()
                .post(PreLoadFeedEvent())
        }

        return mainisFeedList.size != 0
    }

    /**
     * Returns null without posting anything when the pos_8 bean is missing. Otherwise it posts
     * PreLoadFeedEvent on both paths, leaving it to preLoadFeed's guards whether a fetch really
     * happens.
     */
    fun popMainisFeed(): MainisCachedAd? {

        if (AppUtils.instance.getAdBean("pos_8") == null) return null

        if (mainisFeedList.size != 0) {
            val ad = mainisFeedList.removeAt(0)
            EventBus.getDefault()
                .post(PreLoadFeedEvent())
            return ad
        } else {
            // 预加载
            EventBus.getDefault()
                .post(PreLoadFeedEvent())
            return null
        }
    }

    fun preLoadFeed(context: Activity) {

        // The cap allows a request while 5 are cached, and each request asks for up to 3 ads.
        // Example: 5 cached passes and can grow to 8, while 6 cached returns at once.
        if (mainisFeedList.size > 5) return
        if (preLoadFeedLoading) return

        // Set before the asynchronous load starts, so a second call made before the callback
        // arrives returns at the flag check.
        preLoadFeedLoading = true

        val adSlot = AdSlot.Builder()
            .setCodeId(AppUtils.instance.getAdUnitId("pos_8"))
            .setSupportDeepLink(true)
            .setImageAcceptedSize(690, 388)
            .setAdCount(3)
            .build()
        val preLoadNativeAdListener = PreLoadFeedListener(context)

        TTAdSdk.getAdManager().createAdNative(context).loadFeedAd(adSlot, preLoadNativeAdListener)
    }

    // 章节底部广告预加载
    fun preLoadMainisChapterBottomFeed(context: Activity) {
        // There is no in-flight flag here. Every call made with 5 or fewer cached sends its own
        // request, and each request can add up to 3 entries.
        if (AppUtils.instance.getAdBean("pos_9") == null) return

        if (mainisChapterBottomFeedList.size >5) return
        val adSlot = AdSlot.Builder()
            .setCodeId(AppUtils.instance.getAdUnitId("pos_9"))
            .setSupportDeepLink(true)
            .setImageAcceptedSize(228, 150)
            .setAdCount(3)
            .build()
        val preLoadNativeAdListener = PreLoadChapterBottomFeedListener(context)
        TTAdSdk.getAdManager().createAdNative(context).loadFeedAd(adSlot, preLoadNativeAdListener)
    }

    /**
     * Mirrors popMainisFeed for pos_9: every call with the bean present posts
     * PreLoadChapterBottomFeedEvent, whether or not it took an ad.
     */
    fun popMainisChapterBottomFeed(): MainisCachedBottomAd? {
        if (AppUtils.instance.getAdBean("pos_9") == null) return null

        if (mainisChapterBottomFeedList.size != 0) {
            val ad = mainisChapterBottomFeedList.removeAt(0)
            EventBus.getDefault()
                .post(PreLoadChapterBottomFeedEvent())
            return ad
        } else {
            // 预加载
            EventBus.getDefault()
                .post(PreLoadChapterBottomFeedEvent())
            return null
        }
    }

    // 目录信息流广告
    fun popCataFeed(context: Activity): TTFeedAd? {

        if (AppUtils.instance.getAdBean("pos_5") == null) return null

        // The refill is asynchronous, so the ad returned comes from what was already cached; an
        // empty list still yields null on this call.
        preLoadCataFeed(context)
        if (cataFeedList.size != 0) {
            return cataFeedList.removeAt(0)
        }
        return null
    }

    /**
     * Each call with 5 or fewer cached sends a request and can add up to 3 ads. Nothing blocks
     * overlapping requests.
     */
    fun preLoadCataFeed(context: Activity) {

        if (cataFeedList.size > 5) return

        val adSlot = AdSlot.Builder()
            .setCodeId(AppUtils.instance.getAdUnitId("pos_5"))
            .setSupportDeepLink(true)
            .setImageAcceptedSize(690, 388)
            .setAdCount(3)
            .build()
        val preLoadNativeAdListener = PreLoadCataFeedListener(context)
        TTAdSdk.getAdManager().createAdNative(context).loadFeedAd(adSlot, preLoadNativeAdListener)
    }


    // 排行信息流广告
    fun popRankFeed(context: Activity): TTFeedAd? {

        if (AppUtils.instance.getAdBean("pos_7") == null) return null

        // Same order as popCataFeed: the refill is requested first, then the head is taken from
        // the existing cache.
        preLoadRankFeed(context)
        if (rankFeedList.size != 0) {
            return rankFeedList.removeAt(0)
        }
        return null
    }

    fun preLoadRankFeed(context: Activity) {
        if (rankFeedList.size > 5) return
        val adSlot = AdSlot.Builder()
            .setCodeId(AppUtils.instance.getAdUnitId("pos_7"))
            .setSupportDeepLink(true)
            .setImageAcceptedSize(690, 388)
            .setAdCount(3)
            .build()
        val preLoadNativeAdListener = PreLoadRankFeedListener(context)
        TTAdSdk.getAdManager().createAdNative(context).loadFeedAd(adSlot, preLoadNativeAdListener)
    }

    // 搜索信息流广告
    fun popSCFeed(context: Activity): TTFeedAd? {

        if (AppUtils.instance.getAdBean("pos_6") == null) return null

        // Same order as popCataFeed, but the refill goes through mTTAdNative, so this needs init
        // to have run.
        preLoadSCFeed(context)
        if (scFeedList.size != 0) {
            return scFeedList.removeAt(0)
        }
        return null
    }

    fun preLoadSCFeed(context: Activity) {
        if (scFeedList.size > 5) return
        val adSlot = AdSlot.Builder()
            .setCodeId(AppUtils.instance.getAdUnitId("pos_6"))
            .setSupportDeepLink(true)
            .setImageAcceptedSize(690, 388)
            .setAdCount(3)
            .build()
        val preLoadNativeAdListener = PreLoadSCFeedListener(context)
        mTTAdNative.loadFeedAd(adSlot, preLoadNativeAdListener)
    }

    // 书架广点通
    fun getGDTSJView(context: Activity): NativeExpressADView? {
        // The pos_2 bean only gates handing out a view. preGDTSJView runs on both paths, so views
        // keep loading even when the bean is missing.
        if (AppUtils.instance.getAdBean("pos_2") != null && gdtSJList.size != 0) {
            val item = gdtSJList.removeAt(0)
            preGDTSJView(context)
            return item
        }
        preGDTSJView(context)
        return null
    }

    fun popShuJiaCoverFeed(): TTFeedAd? {
        if (AppUtils.instance.getAdBean("pos_2") == null) {
            return null
        }
        // Refills when 2 or fewer are left, before taking one. Example: 3 cached means no request
        // and one is returned, leaving 2; the next call sends a request and still returns from the
        // old cache.
        if (mShuJiaCover.size <= 2) {
            preShuJiaCover()
        }
        if (mShuJiaCover.size != 0) {
            return mShuJiaCover.removeAt(0)
        }
        return null
    }

    /**
     * Has no size cap of its own; callers decide when to call it. Used by init and
     * popShuJiaCoverFeed.
     */
    fun preShuJiaCover() {
        val adSlot = AdSlot.Builder()
            .setCodeId(AppUtils.instance.getAdUnitId("pos_2"))
            .setSupportDeepLink(true)
            .setImageAcceptedSize(228, 150)
            .setAdCount(3)
            .build()
        if (adSlot == null) return
        val preLoadNativeAdListener = PreShuJiaFeedListener()
        mTTAdNative.loadFeedAd(adSlot, preLoadNativeAdListener)
    }

    fun popShuJiaListFeed(): TTFeedAd? {
        if (AppUtils.instance.getAdBean("pos_3") == null) {
            return null
        }
        // Same scheme as the cover feed, with the refill threshold at 1 or fewer.
        if (mShuJiaList.size <= 1) {
            preShuJiaListFeed()
        }
        if (mShuJiaList.size > 0) {
            return mShuJiaList.removeAt(0)
        }
        return null
    }

    fun preShuJiaListFeed() {
        val adSlot = AdSlot.Builder()
            .setCodeId(AppUtils.instance.getAdUnitId("pos_3"))
            .setSupportDeepLink(true)
            .setImageAcceptedSize(228, 150)
            .setAdCount(3)
            .build()
        if (adSlot == null) return
        val preLoadNativeAdListener = PreShuJiaListFeedListener()
        mTTAdNative.loadFeedAd(adSlot, preLoadNativeAdListener)
    }

    // 书架乐米
    fun hasLMFeed(): Boolean {
        // Unlike popLmAd, this does not check the pos_8 bean. An empty cache starts a preload and
        // the call still returns false.
        if (cacheLMAdList.size == 0) {
            preloadLMReadAd()
        }
        return cacheLMAdList.size != 0
    }

    /**
     * The lock keeps removeAt from running while ImageLoadFunc adds on the io thread, since both
     * use the AdManager monitor.
     */
    @Synchronized
    fun popLmAd(): LmCachedAd? {

        if (AppUtils.instance.getAdBean("pos_8") == null) return null

        if (cacheLMAdList.size > 0) {
            val item = cacheLMAdList.removeAt(0)
            preloadLMReadAd()
            return item
        } else {
            preloadLMReadAd()
            return null
        }
    }

    /**
     * 预加载广告(缓存)
     */
    fun preloadLMReadAd() {
        // No in-flight flag, and images are cached only after they load. Several calls made while
        // fewer than 5 are cached can each start a request, so the cache can grow past 5. The
        // HmNative object is not kept; results come back through LMReadAdListener.
        if (cacheLMAdList.size < 5) {
            HmNative(XsApp.getInstance(), 38.toString(), LMReadAdListener(), 5)
            }
    }

    // 书架GDT预加载
    fun preGDTSJView(context: Activity) {
        // Requests up to 5 views whenever 4 or fewer are cached, so the list can grow past 5.
        if (gdtSJList.size > 4) return
        NativeExpressAD(
            context,
            ADSize(340, ADSize.AUTO_HEIGHT),
            AppUtils.instance.getResourceString(R.string.gdt_appid),
            AppUtils.instance.getResourceString(R.string.gdt_pos_2),
            GdtSJListener()
        ).loadAD(5)
    }

    /**
     * Both fields can be null. PreLoadFeedListener stores an ad even when it has no first image or
     * its bitmap failed to load.
     */
    class MainisCachedAd(var ad: TTFeedAd?, var bitmap: Bitmap?)
    /**
     * Built only after all three bitmaps have loaded, so none of them are null.
     */
    class MainisCachedBottomAd(
        var ad: TTFeedAd,
        var bitmap_1: Bitmap,
        var bitmap_2: Bitmap,
        var bitmap_3: Bitmap
    )
    /**
     * Created only after the image bitmap loaded, so in practice the bitmap is set.
     */
    class LmCachedAd(var ad: HhInfo?, var bitmap: Bitmap?)

    // -------------------------
    // 预加载书架广告
    // -------------------------
    class PreShuJiaFeedListener : TTAdNative.FeedAdListener {
        /**
         * A failure reports count 0 and leaves the cover list unchanged until a later
         * preShuJiaCover call succeeds.
         */
        override fun onError(code: Int, message: String) {
            LogUtils.e("=======>>> preShuJiaListFeed $code   $message")
            AdEventTracker.reportAdEvent(1, 2, 1, 6, status = 3, count = 0)
        }
        /**
         * A null list adds nothing and sends no report. Otherwise the report count is the number
         * of ads appended.
         */
        override fun onFeedAdLoad(ads: MutableList<TTFeedAd>?) {
            if (ads != null) {
                LogUtils.e("=======>>> preShuJiaListFeed ads${ads.size}")
                mShuJiaCover.addAll(ads)
                AdEventTracker.reportAdEvent(1, 2, 1, 6, status = 3, count = ads.size)
            }
        }
    }

    // -------------------------
    // LM 广告监听器
    // -------------------------
    class LMReadAdListener : NativeListener {
        /**
         * The report goes out right away with the size of the raw list, not the number of entries
         * later cached. Ads whose image fails to load are counted but never queued.
         */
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
         * call runs on the io scheduler and loads each image one by one, in list order. Each ad
         * with a non-null bitmap is appended, so cache order follows the SDK list.
         */
        class ImageLoadFunc(private val list: MutableList<HhInfo>) : Func1<String, Unit> {
            override fun call(str: String) {
                loadBitmaps(str)
            }

            private fun loadBitmaps(str: String) {
                list.forEach { lmad ->
                    ImageLoader.loadBitmap(lmad.imgurl)?.let {
                        synchronized(AdManager) { cacheLMAdList.add(LmCachedAd(lmad, it)) }
                    }
                }
            }
        }
    }

    /**
     * Feed listeners of the other slots: each fills the list its pop method reads. Bitmaps are
     * fetched on the io thread, like the Lemi images above.
     */
    open class ListFeedListener(private val list: MutableList<TTFeedAd>) : TTAdNative.FeedAdListener {
        /**
         * Errors are only logged. The matching pop keeps returning null until a later preload
         * succeeds.
         */
        override fun onError(code: Int, message: String) {
            LogUtils.e("=======>>> feed $code   $message")
        }

        /**
         * Appends the ads exactly as delivered, with no image step. A null list leaves the queue
         * unchanged.
         */
        override fun onFeedAdLoad(ads: MutableList<TTFeedAd>?) {
            if (ads != null) list.addAll(ads)
        }
    }

    /**
     * Each subclass only binds the shared list that its pop method drains.
     */
    class PreLoadCataFeedListener(context: Activity) : ListFeedListener(cataFeedList)
    class PreLoadRankFeedListener(context: Activity) : ListFeedListener(rankFeedList)
    class PreLoadSCFeedListener(context: Activity) : ListFeedListener(scFeedList)
    class PreShuJiaListFeedListener : ListFeedListener(mShuJiaList)

    class PreLoadFeedListener(context: Activity) : TTAdNative.FeedAdListener {
        override fun onError(code: Int, message: String) {
            LogUtils.e("=======>>> preLoadFeed $code   $message")
            preLoadFeedLoading = false
        }

        /**
         * Every ad is stored, even with a null bitmap. Example: 3 ads mean three blocking
         * loadBitmap calls on the io thread, then the flag clears. A null ads list still clears
         * the flag, so loading can start again.
         */
        override fun onFeedAdLoad(ads: MutableList<TTFeedAd>?) {
            Observable.just("").observeOn(Schedulers.io()).map {
                ads?.forEach { ad ->
                    mainisFeedList.add(MainisCachedAd(ad, ImageLoader.loadBitmap(ad.imageList.firstOrNull()?.imageUrl)))
                }
                preLoadFeedLoading = false
            }.subscribe(ResponseSubscriber<Unit>())
        }
    }

    class PreLoadChapterBottomFeedListener(context: Activity) : TTAdNative.FeedAdListener {
        override fun onError(code: Int, message: String) {
            LogUtils.e("=======>>> preLoadChapterBottomFeed $code   $message")
        }

        /**
         * There is no flag to reset here, so errors are only logged and later events can start new
         * requests.
         */
        override fun onFeedAdLoad(ads: MutableList<TTFeedAd>?) {
            Observable.just("").observeOn(Schedulers.io()).map {
                ads?.forEach { ad ->
                    // The bottom entry needs three images; an ad with fewer loaded is dropped.
                    val bitmaps = ad.imageList.take(3).mapNotNull { ImageLoader.loadBitmap(it?.imageUrl) }
                    // Example: with four images only the first three are tried. If the second
                    // returns null, bitmaps has size 2 and the ad is dropped without a retry.
                    if (bitmaps.size == 3) {
                        mainisChapterBottomFeedList.add(MainisCachedBottomAd(ad, bitmaps[0], bitmaps[1], bitmaps[2]))
                    }
                }
            }.subscribe(ResponseSubscriber<Unit>())
        }
    }

    /**
     * Loaded views go straight to gdtSJList. A no-ad result is only logged, so getGDTSJView
     * returns null until a later preGDTSJView call succeeds.
     */
    class GdtSJListener : NativeExpressAD.NativeExpressADListener {
        override fun onADLoaded(list: MutableList<NativeExpressADView>?) {
            if (list != null) gdtSJList.addAll(list)
        }

        override fun onNoAD(error: AdError?) {
            LogUtils.e("=======>>> gdt shujia ${error?.errorMsg}")
        }
    }
}
