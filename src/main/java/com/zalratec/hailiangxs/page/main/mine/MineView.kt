/*
 * Builds the "mine" page: it inflates the layout, wires clicks on each entry to an activity or
 * dialog, and fills the name, avatar, coins, read time, sign-in state and banner from cached user
 * data and server calls. onCreate must run first. It registers this view on the default EventBus
 * and sets mallRedDotOnce, and onDestory unregisters it. After that, events posted elsewhere
 * (login changes, coin refreshes, share success, ad config changes, reward video) drive refreshes
 * through the @Subscribe handlers. The banner slot holds either an SDK banner in flBannerContainer
 * or the server banner list in mBanner, and the code showing one hides the other.
 */
package com.zalratec.hailiangxs.page.main.mine

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTBannerAd
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.StatLabels
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.AccChangeEvent
import com.zalratec.hailiangxs.bean.AdBeanRefreshEvent
import com.zalratec.hailiangxs.bean.BannerInfo
import com.zalratec.hailiangxs.bean.BannerResp
import com.zalratec.hailiangxs.bean.CheckSignStatus
import com.zalratec.hailiangxs.bean.FeedBackFlagEvent
import com.zalratec.hailiangxs.bean.LastLoginInfo
import com.zalratec.hailiangxs.bean.LoginInOrOutEvent
import com.zalratec.hailiangxs.bean.MineResp
import com.zalratec.hailiangxs.bean.ReadTimeEvent
import com.zalratec.hailiangxs.bean.RefreshCoinEvent
import com.zalratec.hailiangxs.bean.RewardVideoEvent
import com.zalratec.hailiangxs.bean.ShareResp
import com.zalratec.hailiangxs.bean.ShareSuccessEvent
import com.zalratec.hailiangxs.bean.SignResp
import com.zalratec.hailiangxs.bean.UserInfoResp
import com.zalratec.hailiangxs.manager.ClickTracker
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.page.feedback.FeedbackListActivity
import com.zalratec.hailiangxs.page.giftcode.GiftCodeActivity
import com.zalratec.hailiangxs.page.history.HistoryActivity
import com.zalratec.hailiangxs.page.login.LoginActivity
import com.zalratec.hailiangxs.page.main.view.ContentView
import com.zalratec.hailiangxs.page.news.NewsActivity
import com.zalratec.hailiangxs.page.settings.SettingActivity
import com.zalratec.hailiangxs.page.settings.SettingsItemView
import com.zalratec.hailiangxs.page.userPrefs.UserPrefsActivity
import com.zalratec.hailiangxs.page.userinfo.UserInfoActivity
import com.zalratec.hailiangxs.page.wallet.WalletActivity
import com.zalratec.hailiangxs.page.website.WebsiteActivity
import com.zalratec.hailiangxs.rxjava.SimpleEasySubscriber
import com.zalratec.hailiangxs.utils.AdEventTracker
import com.zalratec.hailiangxs.utils.AppUtils
import com.zalratec.hailiangxs.utils.DialogUtils
import com.zalratec.hailiangxs.utils.LogUtils
import com.zalratec.hailiangxs.utils.SplashImageLoader
import com.zalratec.hailiangxs.utils.image.ImageLoader
import com.stx.xhb.xbanner.XBanner
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A ContentView page that is its own click listener. initView registers it on each clickable
 * entry, and onClick tells the sources apart by comparing the clicked view with findViewById
 * results.
 */
class MineView(context: Context) : ContentView(context), View.OnClickListener {
    var bannerResp: BannerResp? = null
    /**
     * Preferences key for the mall red dot, set in onCreate to "showMallDotOnce" plus the current
     * date in yyyy-MM-dd form, so each new day gets a new key. As a lateinit, it must not be read
     * before onCreate sets it.
     */
    lateinit var mallRedDotOnce: String
    override fun getPageName(): String {
        return StatLabels.MINE_PAGE
    }

    override fun initStatusBar() {
        // Casts context to Activity, so this view needs an Activity context. The status bar
        // becomes transparent with dark icons and content is not padded for it, which is why
        // onCreate pushes headLayout down by hand.
        com.gyf.barlibrary.ImmersionBar.with((context as Activity))
            .transparentStatusBar()
            .fitsSystemWindows(false)
            .statusBarDarkFont(true)
            .init()
    }

    override fun onCreate() {
        // attachToRoot is true, so the layout becomes this view's child and the findViewById calls
        // below search it.
        LayoutInflater.from(context).inflate(R.layout.view_main_mine, this, true)
        val headLayoutParams: LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        // Top margin is the status bar height plus 5dp, so the header starts just below the
        // transparent bar; for example, a 72px bar at 3x density gives 72 + 15 = 87px.
        headLayoutParams.setMargins(0, BarUtils.getStatusBarHeight() + SizeUtils.dp2px(5f), 0, 0)

        val layout = findViewById<RelativeLayout>(R.id.headLayout)
        layout.layoutParams = headLayoutParams
        // Registered before the data calls so that the ReadTimeEvent posted by getCoin and the
        // other events reach this view. It stays registered until onDestory.
        EventBus.getDefault().register(this)

        initView()
        initData()
        // An ad config for pos_4 selects the SDK banner; without one, the server banner list is
        // loaded instead. adInfo repeats this same choice later.
        if (AppUtils.getAdBean("pos_4") != null) {
            loadAdBanner()
        } else {
            loadKsBanner()
        }
        mallRedDotOnce = "showMallDotOnce" + SimpleDateFormat("yyyy-MM-dd").format(Date())
        // Defaults to true, so the dot shows on a day's first visit and stays hidden only after a
        // mall click writes false under that day's key.
        val showMallDotOnce = SPUtils.getInstance().getBoolean(mallRedDotOnce, true)
        val view = findViewById<View>(R.id.vRedDot)
        view.visibility = if (showMallDotOnce) View.VISIBLE else View.GONE

        // Missing init data or a null open_status gives an empty list, which leaves both entries
        // at their layout-defined visibility.
        val list =  XsApp.getInstance().sysInitBean?.open_status ?: ArrayList()
        for (openStatusBean in list) {
            // module_id 3 toggles the mCode entry and module_id 1 the mall layout. is_open 1 shows
            // the entry and any other value hides it; if an id repeats, the later entry wins.
            if (openStatusBean.module_id == 3) {
                val mCode = findViewById<SettingsItemView>(R.id.mCode)
                mCode.visibility = if (openStatusBean.is_open == 1) View.VISIBLE else View.GONE
            }
            if (openStatusBean.module_id == 1) {
                val mMallLayout = findViewById<RelativeLayout>(R.id.mMallLayout)
                mMallLayout.visibility = if (openStatusBean.is_open == 1) View.VISIBLE else View.GONE
            }
        }
        // Posted to the current thread's looper, so the check runs after onCreate returns; a
        // pending feedback notice is reported through ClickTracker.
        Handler().post {
            if (CachePrefs.isFeedbackNotify()) {
                ClickTracker.report(1)
            }
        }

        // The sign label and points come from the init data here, and getSignSate refreshes them
        // later.
        XsApp.getInstance().sysInitBean?.sign_info?.let {
            this.setSignUi(it)
        }

        XsApp.getInstance().sysInitBean?.sys_conf?.let {
            findViewById<TextView>(R.id.mSharePoint).text = "${it.share_coin}积分"
        }
    }

    /**
     * Runs each time the page is shown, so coins and read time are reloaded from the server on
     * every visit.
     */
    override fun onShow() {
        getCoin()
    }

    /**
     * Matches the registration in onCreate; without it EventBus keeps calling into this view after
     * it is gone.
     */
    override fun onDestory() {
        EventBus.getDefault().unregister(this)
    }

    override fun onDismiss() {

    }

    /**
     * Each id must exist in the layout with the type given here. onClick has to list the same
     * views for their clicks to do anything.
     */
    private fun initView() {
        findViewById<RelativeLayout>(R.id.mSign).setOnClickListener(this)
        findViewById<SettingsItemView>(R.id.mSetting).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.mUserInfo).setOnClickListener(this)
        findViewById<SettingsItemView>(R.id.mCode).setOnClickListener(this)
        findViewById<SettingsItemView>(R.id.mMall).setOnClickListener(this)
        findViewById<SettingsItemView>(R.id.sivReadHistory).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.mShare).setOnClickListener(this)
        findViewById<SettingsItemView>(R.id.mServer).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.cionsLl).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.mFeedback).setOnClickListener(this)
        findViewById<Button>(R.id.mLoginBtn).setOnClickListener(this)
        findViewById<SettingsItemView>(R.id.mReadPrefs).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.mNews).setOnClickListener(this)
    }

    private fun initData() {
        getUserInfo()
        getShareImg()
    }

    /**
     * With isLogin true, which is the default used by initData, this shows the user cached in
     * UserManager without a network call. With false it fetches the user, caches it with
     * saveUserInfo, then shows it; a null result leaves the header unchanged.
     */
    private fun getUserInfo(isLogin: Boolean = true) {
        if (isLogin) {
            val userInfo = UserManager.getUserInfo()
            this.setUserInfo(userInfo)
        } else {
            BookApi.getInstance().userInfo.subscribe(object : SimpleEasySubscriber<UserInfoResp>() {
                override fun onSuccess(resp: UserInfoResp) {
                    val userInfo = resp.result
                    if (userInfo == null) return
                    UserManager.saveUserInfo(userInfo)
                    this@MineView.setUserInfo(userInfo)
                }
            })
        }
    }

    /**
     * An is_device of null or any nonzero value shows the login button and hides the edit and
     * login-type icons. Only 0 shows those icons and picks the type icon from platform_type.
     */
    private fun setUserInfo(userinfo: UserInfoResp.UserInfo) {
        findViewById<TextView>(R.id.mNameTv).text = userinfo.nickname
        //非0为游客，需显示登录按钮
        val is_device = UserManager.getLoginInfo().is_device
        if (is_device == null || is_device != 0) {
            findViewById<Button>(R.id.mLoginBtn).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivEditInfo).visibility = View.GONE
            findViewById<ImageView>(R.id.mLoginTypeIv).visibility = View.GONE
        } else {
            findViewById<Button>(R.id.mLoginBtn).visibility = View.GONE
            findViewById<ImageView>(R.id.ivEditInfo).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.mLoginTypeIv).visibility = View.VISIBLE
            getLoginType(UserManager.getLoginInfo().platform_type)
        }
        ImageLoader.loadAvatar(findViewById<ImageView>(R.id.mImg),userinfo.avatar)
    }

    /**
     * platform_type 2 selects the QQ icon and 1 the WeChat icon; null or any other value falls
     * back to the phone icon.
     */
    private fun getLoginType(platform_type: Int?) {
        when (platform_type) {
            2 -> {
                findViewById<ImageView>(R.id.mLoginTypeIv).setBackgroundResource(R.drawable.ic_login_qq)
            }
            1 -> {
                findViewById<ImageView>(R.id.mLoginTypeIv).setBackgroundResource(R.drawable.ic_login_wechat)
            }
            else -> {
                findViewById<ImageView>(R.id.mLoginTypeIv).setBackgroundResource(R.drawable.ic_login_phone)
            }
        }
    }

    private fun getCoin() {
        // The coin count goes through a string template, so a null result or a null k_coin is
        // shown as the text "null".
        BookApi.getInstance().mineInfo.subscribe(object : SimpleEasySubscriber<MineResp>() {
            override fun onSuccess(mineResp: MineResp) {
                // On failure both counters are reset to "0". On success the read time is not
                // written here. It travels as a ReadTimeEvent and is set in onReadTime.
                if (AppUtils.isSuccess(mineResp.code)) {
                    findViewById<TextView>(R.id.mCionNumTv).text = "${mineResp.result?.k_coin}"
                    // If read_time is null, no event is posted and the read time label keeps its
                    // previous value.
                    mineResp.result?.read_time?.let { EventBus.getDefault().post(ReadTimeEvent(it.toInt())) }
                } else {
                    findViewById<TextView>(R.id.mReadTimeTv).text = "0"
                    findViewById<TextView>(R.id.mCionNumTv).text = "0"
                }
            }
        })
    }

    fun loadAdBanner() {
        // If an SDK banner was added earlier, it is shown again at once while a new one loads. On
        // the first call the container is empty, so nothing switches until a load succeeds.
        if (findViewById<FrameLayout>(R.id.flBannerContainer).childCount != 0) {
            findViewById<FrameLayout>(R.id.flBannerContainer).visibility = VISIBLE
            findViewById<XBanner>(R.id.mBanner).visibility = GONE
        }
        loadMainisBannerAd()
    }

    /**
     * Requests a 600x150 banner from the ad SDK for the pos_4 unit id. On success it replaces the
     * contents of flBannerContainer and hides mBanner, and both the success and error outcomes are
     * reported through AdEventTracker.
     */
    private fun loadMainisBannerAd() {
        TTAdSdk.getAdManager().createAdNative(context)
            .loadBannerAd(
                AdSlot.Builder()
                    .setCodeId(AppUtils.getAdUnitId("pos_4"))
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(600, 150)
                    .build(),
                object : TTAdNative.BannerAdListener {
                    override fun onError(code: Int, message: String?) {
                        LogUtils.e(message)
                        // On error the container is left as it was, so an earlier banner or the
                        // server list stays visible.
                        AdEventTracker.report(1, 4, 1, 2, 0, 1, 0)
                    }

                    override fun onBannerAdLoad(ad: TTBannerAd?) {
                        //设置轮播的时间间隔
                        ad?.setSlideIntervalTime(30 * 1000)
                        //不喜欢反馈回调
                        ad?.setShowDislikeIcon(object : TTAdDislike.DislikeInteractionCallback {
                            override fun onSelected(position: Int, value: String?) {
                                // Choosing a dislike reason requests a new banner, which replaces
                                // the current one once it loads.
                                loadMainisBannerAd()
                            }

                            override fun onCancel() {}
                        })
                        val bannerView = ad?.bannerView
                        //展示广告
                        if (bannerView != null) {
                            // Height is a quarter of the screen width, matching the 4:1 ratio of
                            // the 600x150 request; a 1080px wide screen gives 270px.
                            findViewById<FrameLayout>(R.id.flBannerContainer).layoutParams.height = ScreenUtils.getScreenWidth() / 4
                            // Old views are removed first, so the container holds only the newest
                            // ad view.
                            findViewById<FrameLayout>(R.id.flBannerContainer).removeAllViews()
                            findViewById<FrameLayout>(R.id.flBannerContainer).addView(bannerView)
                            // The loaded banner takes the place of the server banner list.
                            findViewById<FrameLayout>(R.id.flBannerContainer).visibility = View.VISIBLE
                            findViewById<XBanner>(R.id.mBanner).visibility = View.GONE
                        }
                        // Reported whenever this callback fires, even when ad or its view is null
                        // and nothing was shown.
                        AdEventTracker.report(1, 4, 1, 2, 0, 1, 1)
                        //设置广告互动监听回调
                        ad?.setBannerInteractionListener(object : TTBannerAd.AdInteractionListener {
                            override fun onAdClicked(view: View, type: Int) {
                                // The tag marks the ad view after its first click, so each view
                                // reports one click at most. onAdShow does the same with tag_show
                                // for impressions.
                                if (view.getTag(R.id.tag_click) == null) {
                                    AdEventTracker.report(3, 4, 1, 3)
                                    view.setTag(R.id.tag_click, 1)
                                }
                            }

                            override fun onAdShow(view: View, type: Int) {
                                if (view.getTag(R.id.tag_show) == null) {
                                    AdEventTracker.report(2, 4, 1, 3)
                                    view.setTag(R.id.tag_show, 1)
                                }
                            }
                        })
                    }
                }
            )
    }

    /**
     * Shows mBanner and hides the SDK container, then loads server list type 3. A success code
     * shows the list and caches it; a failed request falls back to the cached copy.
     */
    fun loadKsBanner() {
        findViewById<XBanner>(R.id.mBanner).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.flBannerContainer).visibility = View.GONE
        BookApi.getInstance().getBannerList(3).subscribe(object : SimpleEasySubscriber<BannerResp>() {
            override fun onSuccess(resp: BannerResp) {
                if (AppUtils.isSuccess(resp.code)) {
                    this@MineView.setBanner(resp)
                    CachePrefs.setBanner(resp, 3)
                }
            }

            override fun onFail(s: String?) {
                super.onFail(s)
                // The cached copy may hold no items, in which case setBanner hides mBanner.
                val banner = CachePrefs.getBanner(3)
                this@MineView.setBanner(banner)
            }
        })
    }

    /**
     * A null or empty list hides the banner and returns before any adapter is set. Autoplay runs
     * only with two or more items; a single item stays still.
     */
    private fun setBanner(banner: BannerResp) {
        val list = banner.result ?: ArrayList()
        if (list.isEmpty()) {
            findViewById<XBanner>(R.id.mBanner).visibility = View.GONE
            return
        }
        findViewById<XBanner>(R.id.mBanner).visibility = View.VISIBLE
        findViewById<XBanner>(R.id.mBanner).setAutoPlayAble(list.size > 1)
        findViewById<XBanner>(R.id.mBanner).setBannerData(R.layout.item_banner, list)
        findViewById<XBanner>(R.id.mBanner).setOnItemClickListener(object : XBanner.OnItemClickListener {
            override fun onItemClick(banner: XBanner?, model: Any?, view: View?, position: Int) {
                // Uses the list captured in this call, so positions map to the items that were
                // shown; a null jump_id or data_id becomes 0.
                val jumpId = list[position].jump_id ?: 0
                val linkId =list[position].data_id ?: 0
                AppUtils.handleBannerJump(findViewById<XBanner>(R.id.mBanner).context as Activity, jumpId, linkId)
            }
        })
        findViewById<XBanner>(R.id.mBanner).loadImage(object : XBanner.XBannerAdapter {
            override fun loadBanner(banner: XBanner?, model: Any?, view: View, position: Int) {
                val imageView: ImageView = view.findViewById(R.id.bannerIv)
                // The cast holds because setBannerData was given this BannerInfo list.
                val bannerInfo = model as BannerInfo
                ImageLoader.loadImage(imageView, bannerInfo.banner_pic)
            }
        })
    }

    /**
     * Fetches server list type 2 and keeps only the first item's picture as the share image,
     * caching it and preloading it. The mShare click reads it back from CachePrefs; an empty or
     * null list leaves the cached value untouched.
     */
    private fun getShareImg() {
        BookApi.getInstance().getBannerList(2).subscribe(object : SimpleEasySubscriber<BannerResp>() {
            override fun onSuccess(resp: BannerResp) {
                val result = resp.result
                if (result != null && result.isNotEmpty()) {
                    val bannerPic = result[0].banner_pic
                    CachePrefs.setShareImg(bannerPic)
                    SplashImageLoader.getInstance().preload(bannerPic)
                }
            }
        })
    }

    /**
     * Runs after a ShareSuccessEvent. A success code shows a toast, and any other code shows the
     * server message.
     */
    private fun getShareReward() {
        BookApi.getInstance().shareCoin.subscribe(object : SimpleEasySubscriber<ShareResp>() {
            override fun onSuccess(resp: ShareResp) {
                if (AppUtils.isSuccess(resp.code)) {
                    ToastUtils.showShort("分享成功")
                } else {
                    ToastUtils.showShort(resp.message)
                }
            }

            override fun onFinish(success: Boolean, t: ShareResp?, e: Throwable?) {
                // onFinish calls getCoin whether the request succeeded or failed, so the shown
                // coins pick up any reward.
                super.onFinish(success, t, e)
                getCoin()
            }
        })
    }

    /**
     * Only flag 1 shows the feedback marker; every other value hides it.
     */
    private fun setFlag(flag: Int) {
        if (flag == 1) {
            findViewById<TextView>(R.id.feedbackFlag).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.feedbackFlag).visibility = View.GONE
        }
    }

    override fun onClick(view: View?) {
        // Each branch compares the clicked view with the view found by id, and most of them also
        // record a tracking event under MINE_PAGE. A click from any view not listed here does
        // nothing.
        when (view) {
            findViewById<RelativeLayout>(R.id.mSign) -> {
                WebsiteActivity.start(
                    context as Activity,
                    AppUtils.getResourceString(R.string.USER_SIGN_URL),
                    "签到"
                )
                XsApp.getInstance().trackEventWithLabel(
                    StatLabels.MINE_PAGE,
                    StatLabels.MINE_SIGN_IN
                )
            }
            findViewById<SettingsItemView>(R.id.mCode) -> {
                GiftCodeActivity(context as Activity)
                XsApp.getInstance().trackEventWithLabel(
                    StatLabels.MINE_PAGE,
                    StatLabels.GIFT_CODE
                )
            }
            findViewById<SettingsItemView>(R.id.mMall) -> {
                WebsiteActivity.start(
                    (context as Activity),
                    AppUtils.getResourceString(R.string.SHOP_URL),
                    "积分商城"
                )
                XsApp.getInstance().trackEventWithLabel(
                    StatLabels.MINE_PAGE,
                    StatLabels.MINE_POINTS_MALL_CLICK
                )
                // Writes false under the key built in onCreate, so the red dot stays hidden for
                // that day. A later onCreate on a new day builds a new key, and the dot shows
                // again.
                SPUtils.getInstance().put(mallRedDotOnce, false)
                findViewById<View>(R.id.vRedDot).visibility = View.GONE
            }
            findViewById<SettingsItemView>(R.id.mSetting) -> {
                SettingActivity.start(context as Activity)
                XsApp.getInstance().trackEventWithLabel(
                    StatLabels.MINE_PAGE,
                    StatLabels.MINE_SETTINGS_CLICK
                )
            }
            findViewById<RelativeLayout>(R.id.mUserInfo) -> {
                UserInfoActivity.invoke((context as Activity))
                XsApp.getInstance().trackEventWithLabel(
                    StatLabels.MINE_PAGE,
                    StatLabels.MINE_PROFILE_CLICK
                )
            }
            findViewById<Button>(R.id.mLoginBtn) -> {
                LoginActivity.start((context as Activity))
                XsApp.getInstance().trackEventWithLabel(
                    StatLabels.MINE_PAGE,
                    StatLabels.MINE_LOGIN_CLICK
                )
            }
            findViewById<LinearLayout>(R.id.cionsLl) -> {
                WalletActivity(context as Activity)
            }
            findViewById<SettingsItemView>(R.id.sivReadHistory) -> {
                HistoryActivity(context as Activity)
                XsApp.getInstance().trackEventWithLabel(
                    StatLabels.MINE_PAGE,
                    StatLabels.MINE_HISTORY_CLICK
                )
            }
            findViewById<RelativeLayout>(R.id.mShare) -> {
                val activity = context as Activity
                // The share image comes from the cache that getShareImg fills, not from a fresh
                // request made at click time.
                val img = CachePrefs.getShareImg()
                DialogUtils.showShareDialog(activity, shareImg = img)
                XsApp.getInstance().trackEventWithLabel(
                    StatLabels.MINE_PAGE,
                    StatLabels.MINE_SHARE_CLICK
                )
            }
            findViewById<RelativeLayout>(R.id.mFeedback) -> {
                FeedbackListActivity(context as Activity)
                XsApp.getInstance().trackEventWithLabel(
                    StatLabels.MINE_PAGE,
                    StatLabels.MINE_FEEDBACK_CLICK
                )
            }
            findViewById<SettingsItemView>(R.id.mReadPrefs) -> {
                UserPrefsActivity(context as Activity)
            }
            findViewById<RelativeLayout>(R.id.mNews) -> {
                NewsActivity(context as Activity)
            }
            findViewById<SettingsItemView>(R.id.mServer) -> {
                DialogUtils.showServiceDialog((context as Activity))
                XsApp.getInstance().trackEventWithLabel(
                    StatLabels.MINE_PAGE,
                    StatLabels.MINE_CUSTOMER_SERVICE_CLICK
                )

            }
        }
    }

    /**
     * is_sign 0 shows the "today" label and 1 the "tomorrow" label; any other value shows the
     * make-up label. The points text always shows the coin value as "+<coin>积分".
     */
    fun setSignUi(sign: SignResp.SignBean) {
        if (sign.is_sign == 0) {
            findViewById<TextView>(R.id.mSignTv).text = "今日签到"
        } else if (sign.is_sign == 1) {
            findViewById<TextView>(R.id.mSignTv).text = "明日签到"
        } else {
            findViewById<TextView>(R.id.mSignTv).text = "补签"
        }
        findViewById<TextView>(R.id.mSignPoint).text = "+${sign.coin}积分"
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getSignSate(event: CheckSignStatus) {
        BookApi.getInstance().signState.subscribe(object : SimpleEasySubscriber<SignResp>() {
            override fun onSuccess(resp: SignResp?) {
                super.onSuccess(resp)
                if (AppUtils.isSuccess(resp?.code) && resp != null) {
                    resp.result?.let{
                        setSignUi(it)
                    }
                }
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun login(event: LoginInOrOutEvent) {
        getUserInfo(event.isLogin)
        getCoin()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun change(event: AccChangeEvent) {
        val userInfo = UserManager.getUserInfo()
        this.setUserInfo(userInfo)
        val info = LastLoginInfo().apply {
            //更新缓存
            platName = CachePrefs.getLastLoginInfo().platName
            tel = CachePrefs.getLastLoginInfo().tel
            userInfo.nickname?.let { userName = it }
            userInfo.avatar?.let { userAvater = it }
        }
        CachePrefs.setLastLoginInfo(info)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshCoin(event: RefreshCoinEvent) {
        getCoin()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareSuccess(event: ShareSuccessEvent) {
        getShareReward()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFeedbackFlag(event: FeedBackFlagEvent) {
        setFlag(event.flag)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun adInfo(event: AdBeanRefreshEvent) {
        // Runs the same pos_4 check as onCreate whenever the ad config changes, switching between
        // the SDK banner and the server list.
        if (AppUtils.getAdBean("pos_4") == null) {
            loadKsBanner()
        } else {
            loadAdBanner()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReadTime(event: ReadTimeEvent) {
        // Writes the read time that getCoin posts on a successful response.
        findViewById<TextView>(R.id.mReadTimeTv).text = event.todayTime.toString()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun rewardEvent(event: RewardVideoEvent){
        // When startOrEnd is true, the SDK banner is collapsed and dropped. When it is false (the
        // ad-free time is over), the banner is chosen and loaded again.
        if (event.startOrEnd){
            // Height 0 collapses the slot. loadMainisBannerAd sets it back to a quarter of the
            // screen width on its next successful load.
            findViewById<FrameLayout>(R.id.flBannerContainer).layoutParams.height = 0
            findViewById<FrameLayout>(R.id.flBannerContainer).removeAllViews()
        } else adInfo(AdBeanRefreshEvent())
    }
}
