/*
 * Renders the home bookshelf page: shelved books as grid or list rows with feed ads spliced in, a
 * sign-in summary, a scrolling marquee of suggested books, and a top banner that is either a
 * configured image or an SDK banner ad. Shelf data lives in XsApp.shuJiaList, backed by
 * CachePrefs. loadShelfData turns that list plus a trailing blank book into ShuJiaItem rows for
 * sjAdapter, and loadShuJiaFromNet refreshes the list from BookApi before re-rendering. The view
 * registers with EventBus when constructed and unregisters in onDestory; shelf, login, ad-config
 * and reward-video events all lead back to loadShelfData or the banner logic. onCreate must run
 * before any re-render, because it creates the lateinit sjAdapter.
 */
package com.zalratec.hailiangxs.page.main.shujia

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTBannerAd
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.StatLabels
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.AdBeanRefreshEvent
import com.zalratec.hailiangxs.bean.BannerInfo
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.bean.CheckSignStatus
import com.zalratec.hailiangxs.bean.LoginInOrOutEvent
import com.zalratec.hailiangxs.bean.MarqueeResp
import com.zalratec.hailiangxs.bean.RankChangeEvent
import com.zalratec.hailiangxs.bean.RewardVideoEvent
import com.zalratec.hailiangxs.bean.SignResp
import com.zalratec.hailiangxs.bean.SysInitResp
import com.zalratec.hailiangxs.bean.UpdateBookFlagEvent
import com.zalratec.hailiangxs.bean.UpdateShuJiaEvent
import com.zalratec.hailiangxs.commonViews.MarqueeView
import com.zalratec.hailiangxs.rxjava.SimpleEasySubscriber
import com.zalratec.hailiangxs.manager.AdManager
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.manager.ReadConfig
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.page.bookshelfedit.BookShelfEditActivity
import com.zalratec.hailiangxs.page.main.view.ContentView
import com.zalratec.hailiangxs.dialog.ShuJiaCommendDialog
import com.zalratec.hailiangxs.page.read.ReadActivity
import com.zalratec.hailiangxs.page.search.SearchActivity
import com.zalratec.hailiangxs.page.website.WebsiteActivity
import com.zalratec.hailiangxs.utils.AdEventTracker
import com.zalratec.hailiangxs.utils.AppUtils
import com.zalratec.hailiangxs.utils.DialogUtils
import com.zalratec.hailiangxs.utils.image.ImageLoader
import com.zalratec.hailiangxs.utils.LogUtils
import com.zalratec.hailiangxs.utils.ScrollListenerUtils
import com.zalratec.hailiangxs.utils.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class ShujiaView(context: Context) : ContentView(context), View.OnClickListener {

    /**
     * The page name is the event key passed to every trackEvent and trackEventWithLabel call in
     * this view.
     */
    override fun getPageName(): String? {
        return StatLabels.SHELF_PAGE
    }

    init {
        // Registration happens at construction. An UpdateShuJiaEvent or AdBeanRefreshEvent
        // delivered before onCreate would reach loadShelfData while sjAdapter is still
        // uninitialized, and that access throws.
        org.greenrobot.eventbus.EventBus.getDefault().register(this)
        LayoutInflater.from(context).inflate(R.layout.view_shujia, this, true)
        findViewById<ImageView>(R.id.tvEditBook).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivSeachWord).setOnClickListener(this)
    }

    override fun initStatusBar() {
        // The status bar is transparent with dark icons and the layout does not fit system
        // windows. That is why onCreate pushes mSearchLayout down by the status bar height.
        com.gyf.barlibrary.ImmersionBar.with(context as Activity).transparentStatusBar().fitsSystemWindows(false).statusBarDarkFont(true).init()
    }

    /**
     * initSjAdater replaces this adapter in onCreate and again on every style switch, so callers
     * must not keep a reference to an older instance.
     */
    lateinit var sjAdapter: ShuJiaAdapter
    /**
     * Set from the first entry of banner_info2 when the image banner is shown. onClick reads it to
     * route an ivBanner tap. It stays null while the SDK banner is used instead.
     */
    var bannerInfo2 :BannerInfo?=null

    override fun onCreate() {
        val headTitle = findViewById<TextView>(R.id.tvAppTitle);
        headTitle.text = AppUtils.getInstance().getResourceString(R.string.app_name)
        XsApp.getInstance().trackEvent(pageName)
        findViewById<AppBarLayout>(R.id.mAppBar).addOnOffsetChangedListener(appBarListener)
        findViewById<SmartRefreshLayout>(R.id.mRefresh).setOnRefreshListener(object : com.scwang.smartrefresh.layout.listener.OnRefreshListener {
            override fun onRefresh(refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout) {
                // The spinner closes on a fixed 600 ms timer rather than when loading ends.
                // loadData only re-renders local data, so nothing here waits on the network.
                findViewById<SmartRefreshLayout>(R.id.mRefresh).postDelayed({ findViewById<SmartRefreshLayout>(R.id.mRefresh).finishRefresh() }, 600)
                loadData()
            }
        })
        // This must come before loadData below. loadShelfData calls sjAdapter.replaceData, and the
        // lateinit adapter throws UninitializedPropertyAccessException if it has not been created
        // yet.
        initSjAdater()

        val lp = Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The top margin is the status bar height plus 0 dp, so the search bar sits below it.
        lp.setMargins(0, BarUtils.getStatusBarHeight() + SizeUtils.dp2px(0f), 0, 0)
        findViewById<RelativeLayout>(R.id.mSearchLayout).layoutParams = lp

        findViewById<TextView>(R.id.tvSign).setOnClickListener(this)

        initNoData()
        // sysInit may start a network request and run itself again when the init response arrives.
        // loadData renders whatever shelf is already in memory or cache.
        sysInit()
        loadData()
        getMarqueInfo()
    }


    fun initSjAdater(){
        // Both shelf modes use a 3-column GridLayoutManager; grid and list presentation differ
        // only through the ShuJiaItem types that loadShelfData passes in.
        findViewById<RecyclerView>(R.id.rvShuJia).layoutManager = GridLayoutManager(context, 3)
        sjAdapter =ShuJiaAdapter(this.context, mutableListOf<ShuJiaItem>())
        findViewById<RecyclerView>(R.id.rvShuJia).adapter = sjAdapter
    }

    private val appBarListener = object : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
            // Fades the top bar as the app bar collapses. With totalScrollRange 300 and
            // verticalOffset -150, percent is 0.5 and llTop alpha becomes 0.5; fully collapsed at
            // -300 gives alpha 0.
            val percent = (Math.abs(verticalOffset * 1f)) / appBarLayout!!.totalScrollRange
            findViewById<LinearLayout>(R.id.llTop).alpha = 1 - percent
        }

    }

    fun initNoData() {
        val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Places the empty-state block 100 dp below the top of its parent.
        lp.setMargins(0, SizeUtils.dp2px(100f), 0, 0)
        findViewById<RelativeLayout>(R.id.netErrorLayout).layoutParams = lp

        val tv = findViewById<TextView>(R.id.tvTips)
        tv?.text = "您的书架空空如也~~"

        val tvbutton = findViewById<TextView>(R.id.tvbutton)
        tvbutton?.text = "去搜索更多书籍>"

        val tvbg = findViewById<TextView>(R.id.tvbg)
        tvbg?.setBackgroundResource(R.drawable.no_record_bg)

        // The empty-state button opens search so the user can find books to add.
        findViewById<TextView>(R.id.tvbutton)?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                SearchActivity.start(this@ShujiaView.context as Activity)
            }

        })

    }

    fun loadData() {
        loadShelfData()
    }

    override fun onShow() {
        // The dialog is offered only when three conditions all hold: the flag under
        // SpKeys.dialogShownKey is false, ReadConfig reports more than 60 minimum read minutes,
        // and the time stored under SpKeys.dialogTimeKey is older than the window below. Nothing
        // in this method writes those keys.
        if (!SPUtils.getInstance().getBoolean(SpKeys.dialogShownKey)) {
            if (ReadConfig.getMinReadMinutes() > 60) {
                // 1000*60*60*24*7 evaluates in Int to 604,800,000 (seven days in ms). That is
                // below Int.MAX_VALUE, and the value widens to Long for the comparison.
                if (System.currentTimeMillis() - SPUtils.getInstance().getLong(SpKeys.dialogTimeKey) > 1000 * 60 * 60 * 24 * 7) {
                    DialogUtils.getInstance().show(context as Activity)
                }
            }
        }
    }


    override fun onDestory() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
    }


    override fun onDismiss() {

    }

    override fun onClick(v: View?) {
        // Each branch compares the clicked view with a fresh findViewById lookup, so a branch
        // matches only if this listener was set on that exact view. ivBanner gets the listener
        // only once a banner image is shown in sysInit or rewardEvent.
        when (v) {
            findViewById<ImageView>(R.id.ivSeachWord) -> {
                SearchActivity.start(context as Activity)
                XsApp.getInstance().trackEventWithLabel(pageName, StatLabels.SHELF_SEARCH)
            }

            findViewById<TextView>(R.id.tvSign) -> {
                XsApp.getInstance().trackEventWithLabel(pageName, StatLabels.SHELF_SIGN_IN)
                WebsiteActivity.start(context as Activity, AppUtils.getInstance().getResourceString(R.string.USER_SIGN_URL), "签到")
            }

            findViewById<ImageView>(R.id.tvEditBook) -> {
                showMenuPop()
                XsApp.getInstance().trackEventWithLabel(pageName, StatLabels.SHELF_MORE)
            }

            findViewById<ImageView>(R.id.ivBanner) -> {
               // With no stored banner the tap does nothing. A missing jump_id or data_id falls
               // back to 0, and a missing URL falls back to an empty string, before
               // handleBannerJump.
               bannerInfo2?.let {
                   AppUtils.getInstance().handleBannerJump(context as Activity,it.jump_id?:0,it.data_id?:0,it.banner_url?:"")
               }
            }

        }
    }

    /**
     * Uses the init response already cached in XsApp when there is one. Otherwise it fetches the
     * response, stores it in XsApp and CachePrefs, applies the login, user, read-time and
     * free-time parts, and calls itself again so the cached branch does the UI work. If the
     * response has no result or the request fails, no banner or sign UI is set up here.
     */
    private fun sysInit() {
        val bean = XsApp.getInstance().sysInitBean;
        if (bean != null) {
           // The image banner is used only while freeTime is 0. If banner_info2 is an empty list,
           // nothing is shown and the SDK banner is not tried either. On the other path the SDK
           // banner loads only when an ad bean exists for "pos_18".
           if(bean.banner_info2!= null&& XsApp.getInstance().freeTime == 0L){
               bean.banner_info2?.let {
                   var bannerInfo = it.getOrNull(0)

                   bannerInfo?.let {
                       findViewById<ImageView>(R.id.ivBanner).visibility = View.VISIBLE
                       ImageLoader.loadImage(findViewById<ImageView>(R.id.ivBanner),bannerInfo.banner_pic)
                       bannerInfo2=bannerInfo
                       findViewById<ImageView>(R.id.ivBanner).setOnClickListener(this)
                   }


               }

             }else {
               if(AppUtils.getInstance().getAdBean("pos_18")!= null){
                   loadMainisBannerAd()
               }
           }
           // Sign info comes from the same init response. A null sign_info leaves tvSign and
           // tvSignDes as inflated.
           signInfo=bean.sign_info;
            signInfo?.let {
                setSignUi(it)
            }
        } else {
            BookApi.getInstance().initSystem()
                    .subscribe(object : SimpleEasySubscriber<SysInitResp>() {
                        override fun onSuccess(resp: SysInitResp?) {
                            super.onSuccess(resp)
                            resp?.let {
                                it.result?.let {
                                    XsApp.getInstance().sysInitBean = it
                                    CachePrefs.setSysInit(it)
                                    it.login_info?.let {
                                        UserManager.userLogin(it)
                                    }

                                    it.user_info?.let {
                                        UserManager.saveUserInfo(it)
                                    }

                                    it.readtime_info?.let {
                                        CachePrefs.setWeekReadtimelen(it)
                                    }

                                    it.free_time?.let {
                                        XsApp.getInstance().freeTime = it.free_time
                                    }
                                    // The repeated call now finds sysInitBean set and takes the
                                    // cached branch, so each response leads to at most one
                                    // recursion.
                                    sysInit()
                                }
                            }
                        }
                    })
        }
    }

    /**
     * Filled from the init response. getSignSate updates the UI directly and does not store its
     * result here.
     */
    var signInfo: SignResp.SignBean? = null

    fun setSignUi(sign: SignResp.SignBean) {
        // is_sign() selects the variant: 0 gives the sign-now label, 1 gives the already-signed
        // label, and any other value falls into the make-up branch. Each variant passes
        // setCoinSpan a line whose coin part follows a five-character prefix.
        if (sign.is_sign() == 0) {
            setCoinSpan(sign.coin, "今日签到 +${sign.coin} 积分")
            findViewById<TextView>(R.id.tvSign).setText("立即签到")
        } else if (sign.is_sign() == 1) {
            setCoinSpan(sign.coin, "明日签到 +${sign.coin} 积分")
            findViewById<TextView>(R.id.tvSign).setText("已签到")
        } else {
            setCoinSpan(sign.coin, "补签签到 +${sign.coin} 积分")
            findViewById<TextView>(R.id.tvSign).setText("去补签")
        }
    }

    fun setCoinSpan(coin: Int, str: String) {
        val sp = SpannableStringBuilder(str)
        // The span bounds are measured on the "今日签到 " prefix even for the other two lines; all
        // three prefixes are four characters plus a space, so the bounds fit each line. For coin
        // 20, the text "明日签到 +20 积分" gets spans over indices 5 to 8, which is exactly "+20". That
        // part is set to 16 dp converted to pixels, in opaque black.
        sp.setSpan(AbsoluteSizeSpan(SizeUtils.dp2px(16f)), "今日签到 ".length, "今日签到 +${coin}".length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        sp.setSpan(ForegroundColorSpan(Color.parseColor("#ff000000")), "今日签到 ".length, "今日签到 +${coin}".length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        findViewById<TextView>(R.id.tvSignDes).setText(sp)
    }

    fun getMarqueInfo() {
        LogUtils.e("=======>>>> getMarqueInfo")
        BookApi.getInstance().getMarquee(3)
                .subscribe(object : SimpleEasySubscriber<MarqueeResp>() {
                    override fun onSuccess(resp: MarqueeResp?) {
                        super.onSuccess(resp)
                        if (AppUtils.getInstance().isSuccess(resp?.code)) {
                            resp?.result?.let {
                                val infos = mutableListOf<String>()
                                for (item in it) {
                                    infos.add("${item.content}")
                                }
                                // let is inline, so this return leaves onSuccess entirely. An
                                // empty list keeps the marquee's previous data and listeners.
                                if (infos.size == 0) {
                                    return
                                }
                                findViewById<MarqueeView>(R.id.marqueeView).setData(infos)
                                findViewById<MarqueeView>(R.id.marqueeView).setOnItemClickListener(object : MarqueeView.OnItemClickListener {
                                    override fun onItemClick(position: Int, textView: TextView) {
                                        // Positions from the marquee index straight into the
                                        // response list, since infos was built from it in the same
                                        // order.
                                        ReadActivity.start2(this@ShujiaView.context, it[position], "10004")
                                        AdEventTracker.getInstance().reportBook(4, ScrollListenerUtils.BOOK_RACK_SHELF, "${it[position].book_id}")
                                    }
                                })
                                // showId is created for each response, so a book is reported as
                                // shown at most once per fetch. A re-fetch triggered by
                                // RankChangeEvent starts with an empty set.
                                val showId=mutableListOf<Int>()
                                findViewById<MarqueeView>(R.id.marqueeView).setOnItemShowListener(object : MarqueeView.OnItemShowListener {
                                    override fun onItemShow(position: Int) {
                                        if (!showId.contains(it[position].book_id)) {
                                            AdEventTracker.getInstance().reportBook(3, ScrollListenerUtils.BOOK_RACK_SHELF, "${it[position].book_id}")
                                            showId.add(it[position].book_id)
                                        }
                                    }
                                })

                            }

                        }
                    }
                })
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun changeMarquee(action: RankChangeEvent) {
        getMarqueInfo()
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun getSignSate(action: CheckSignStatus) {
        BookApi.getInstance().getSignState()
                .subscribe(object : SimpleEasySubscriber<SignResp>() {
                    override fun onSuccess(resp: SignResp?) {
                        super.onSuccess(resp)
                        if (AppUtils.getInstance().isSuccess(resp?.code)) {
                            resp?.result?.let {
                                setSignUi(it)
                            }
                        }
                    }
                })
    }

    /**
     * This requests a banner from the SDK with a 600x150 accepted size. The container is set to a
     * quarter of the value from ScreenUtils.getScreenWidth() before the view is added. Errors and loads are both
     * reported to AdEventTracker.
     */
    private fun loadMainisBannerAd() {
        TTAdSdk.getAdManager().createAdNative(context)
                .loadBannerAd(AdSlot.Builder()
                        .setCodeId(AppUtils.getInstance().getAdUnitId("pos_18"))
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(600, 150)
                        .build(), object : TTAdNative.BannerAdListener {
                    override fun onError(code: Int, message: String?) {
                        LogUtils.e("======>>>onError = $code   $message")
                        AdEventTracker.getInstance().report(1, 18, 1, 2, 0, 1, 0)
                    }

                    override fun onBannerAdLoad(ad: TTBannerAd?) {

                        // The SDK rotates banner creatives every 30,000 ms (30 s).
                        ad?.setSlideIntervalTime(30 * 1000);
                        ad?.setShowDislikeIcon(object : TTAdDislike.DislikeInteractionCallback {
                            override fun onCancel() {
                            }

                            override fun onSelected(position: Int, value: String?) {
                                // Choosing any dislike reason requests a whole new banner, which
                                // replaces the container contents once it loads.
                                loadMainisBannerAd()
                            }


                        })

                        var bannerView = ad?.getBannerView()
                        if (bannerView != null) {
                            // On a 1080 px wide screen the container becomes 270 px tall, the same
                            // 4:1 ratio as the requested 600x150 size.
                            findViewById<FrameLayout>(R.id.flBannerContainer).layoutParams.height = ScreenUtils.getScreenWidth() /4

                            // Clearing first means a reload after a dislike, a style switch or a
                            // finished reward video replaces the banner instead of stacking a
                            // second one. A null bannerView keeps the old content, and the load is
                            // still reported.
                            findViewById<FrameLayout>(R.id.flBannerContainer)?.removeAllViews()
                            findViewById<FrameLayout>(R.id.flBannerContainer)?.addView(bannerView)
                        }
                        AdEventTracker.getInstance().report(1, 18, 1, 2, 0, 1, 1)
                        ad?.setBannerInteractionListener(object : TTBannerAd.AdInteractionListener {
                            override fun onAdClicked(view: View?, type: Int) {
                                // Each callback tags the view it receives, so further clicks on
                                // that same view are not reported again; onAdShow uses tag_show
                                // the same way.
                                if (view!!.getTag(R.id.tag_click) == null) {
                                    AdEventTracker.getInstance().report(3, 18, 1, 3)
                                    view.setTag(R.id.tag_click, 1)
                                }
                            }

                            override fun onAdShow(view: View?, type: Int) {
                                if (view!!.getTag(R.id.tag_show) == null) {
                                    AdEventTracker.getInstance().report(2, 18, 1, 3)
                                    view.setTag(R.id.tag_show, 1)
                                }
                            }
                        })
                    }
                })

    }


    /**
     * Rebuilt on each loadShelfData as the shelf books plus one trailing blank Book.
     */
    var shujiaList: MutableList<Books.Book> = mutableListOf<Books.Book>()
    var dataNull: MutableList<Books.Book> = mutableListOf<Books.Book>()
    /**
     * Passed to ScrollListenerUtils with the row list. When its size equals the shelf row count,
     * scroll listeners are cleared instead of attached.
     */
    private var allMap = HashMap<Int, Int>()

    /**
     * Within this view, only loginEvent calls this. Pull-to-refresh and onCreate use the local
     * loadShelfData.
     */
    fun loadShuJiaFromNet() {
        BookApi.getInstance().getShelfList()
                .subscribe(object : SimpleEasySubscriber<Books>() {
                    override fun onFinish(isOK: Boolean, t: Books?, e: Throwable?) {
                        super.onFinish(isOK, t, e)
                    }

                    override fun onSuccess(t: Books) {
                        super.onSuccess(t)
                        // Only the success code (10000) is handled. Any other code leaves the shelf unchanged.
                        if (AppUtils.isSuccess(t.code)) {
                            if (t.result != null) {
                                val books = XsApp.getInstance().shuJiaList

                                // Keeps has_new badges from the in-memory list through the
                                // refresh: any fetched book that equals a badged old book, by
                                // Books.Book.equals, gets has_new set to 1. Fetched books that
                                // already have 1 keep it.
                                val badgeBooks: List<Books.Book> = books.filter { it.has_new == 1 }
                                if (badgeBooks.size > 0) {
                                    for (book in t.result.indices) {
                                        if (badgeBooks.contains(t.result[book])) {
                                            t.result[book].has_new = 1
                                        }
                                    }
                                }
                                // The fetched list replaces both memory and cache before the
                                // re-render, so loadShelfData reads the new data.
                                XsApp.getInstance().shuJiaList = t.result
                                CachePrefs.setShujiaBooks(t.result)
                                loadShelfData()
                            } else {
                                // A successful response with a null result counts as an empty
                                // shelf: cache and memory are cleared, and the empty state then
                                // shows.
                                CachePrefs.clearShujiaBooks()
                                XsApp.getInstance().shuJiaList.clear()
                                loadShelfData()
                            }

                        }
                    }

                })
    }

    fun loadShelfData() {
        // The cache is read only when the in-memory shelf is empty, so a non-empty memory list
        // always wins. A null or empty cache leaves the shelf empty.
        if (XsApp.getInstance().shuJiaList.size == 0) {
            var books = CachePrefs.getShujiaBooks()
            if (books != null && books.size > 0) {
                XsApp.getInstance().shuJiaList = books

            }
        }
        // UpdateBookFlagEvent is posted on every render, before the rows are built.
        org.greenrobot.eventbus.EventBus.getDefault().post(UpdateBookFlagEvent())
        // The empty state shows while the shelf has no books (the trailing add cell stays).
        findViewById<RelativeLayout>(R.id.netErrorLayout).visibility = if (XsApp.getInstance().shuJiaList.isEmpty()) View.VISIBLE else View.GONE
        shujiaList.clear()
        shujiaList.addAll(XsApp.getInstance().shuJiaList)
        // The appended blank Book becomes the last row, so even an empty shelf yields one item.
        shujiaList.add(Books.Book())

        val mode = CachePrefs.getShelfMode()
        val isGrid = (mode == "grid")
        var sjInfos = mutableListOf<ShuJiaItem>();
        for (index in 0 until shujiaList.size) {
            // Type 1 marks grid mode and 0 list mode. Only list rows can be promoted to type 5
            // below.
            val item = ShuJiaItem(if (isGrid) {
                1
            } else {
                0
            })
            item.book = shujiaList[index]

            // A list row becomes type 5 when its book has is_recommend 1, last_chapter 0 and
            // book_shelf_type 2.
            if (item.type == 0 && item.book!!.is_recommend == 1 && item.book!!.last_chapter == 0 && item.book!!.book_shelf_type == 2) {
                item.type = 5
                // The first recommendation the shelf lists shows its popup, once in a run of the app.
                if (!XsApp.getInstance().isCommendShown) {
                    XsApp.getInstance().isCommendShown = true
                    ShuJiaCommendDialog(context as Activity, item.book!!.book_name, item.book!!.book_cover ?: "").show()
                }
            }

            sjInfos.add(item)
        }


        if (isGrid) {
            // Grid mode shows the grid feed (pos_3, AdPostion.SJ_GRID) that popShuJiaListFeed pops.
            if (AppUtils.getInstance().getAdBean("pos_3") != null) {
                // Up to two type-3 rows go in: one at index 0, then one at index 3 if there are at
                // least 3 rows by then. With 2 books the rows are book, book, blank; the first ad
                // makes 4 rows, and the second lands at index 3, just before the blank cell.
                var firstAdBanner = AdManager.getInstance().popShuJiaListFeed()
                if (firstAdBanner != null) {
                    val item = ShuJiaItem(3)
                    item.ttAd = firstAdBanner
                    sjInfos.add(0, item)
                }
                // The count includes the first ad if it was inserted. With exactly 3 rows, add(3,
                // ...) appends at the end.
                if (sjInfos.size >= 3) {
                    val sceAdBanner = AdManager.getInstance().popShuJiaListFeed()
                    if (sceAdBanner != null) {
                        val item = ShuJiaItem(3)
                        item.ttAd = sceAdBanner
                        sjInfos.add(3, item)
                    }
                }
            }
        } else {
            // List mode reads the "pos_2" bean. sdk_id 1 takes type-4 express views from
            // getGDTSJView; any other sdk_id takes type-2 rows from popShuJiaCoverFeed. Both use
            // the same index 0 and index 3 placement as grid mode.
            var firstAd = AppUtils.getInstance().getAdBean("pos_2");
            if (firstAd != null) {
                if (firstAd.sdk_id == 1) {
                    var gdtView=AdManager.getInstance().getGDTSJView(context as Activity)
                    if (gdtView!= null) {
                        val item = ShuJiaItem(4)
                        item.expressAd = gdtView
                        sjInfos.add(0, item)
                    }
                    if (sjInfos.size >= 3) {
                        var gdtView2=AdManager.getInstance().getGDTSJView(context as Activity)
                        if (gdtView2!= null) {
                            val item = ShuJiaItem(4)
                            item.expressAd=gdtView2
                            sjInfos.add(3, item)
                        }
                    }
                } else {
                    var firstFeedAd = AdManager.getInstance().popShuJiaCoverFeed()
                    if (firstFeedAd != null) {
                        val item = ShuJiaItem(2)
                        item.ttAd = firstFeedAd
                        sjInfos.add(0, item)
                    }
                    if (sjInfos.size >= 3) {
                        val spaceAdBanner = AdManager.getInstance().popShuJiaCoverFeed()
                        if (spaceAdBanner != null) {
                            val item = ShuJiaItem(2)
                            item.ttAd = spaceAdBanner
                            sjInfos.add(3, item)
                        }
                    }
                }


            }
        }


        // Every render, including event-driven ones, replaces all rows and scrolls back to the
        // top.
        sjAdapter.replaceData(sjInfos)
        findViewById<RecyclerView>(R.id.rvShuJia).scrollToPosition(0)

        var showSize = shujiaList.size
        if (shujiaList.size > 0 && showSize != 0) {

            // Listener setup runs when allMap's size differs from the shelf row count; when the
            // two match, all scroll listeners are removed from rvShuJia.
            if (allMap.size != showSize) {
                if (sjInfos.size != shujiaList.size) {
                    // Pad with placeholder books so positions line up with the inserted ad items
                    var showList = mutableListOf<Books.Book>()
                    showList.addAll(shujiaList)
                    // With 4 shelf rows and 6 adapter rows, blank books go in at 0 and 3, where
                    // the two ads sit, so showList index i matches adapter row i. With one extra
                    // row, a blank goes in only at 0.
                    if(sjInfos.size-shujiaList.size == 2) {
                        showList.add(0, Books.Book())
                        showList.add(3, Books.Book())
                    }else if(sjInfos.size-shujiaList.size == 1) {
                        showList.add(0, Books.Book())
                    }

                    ScrollListenerUtils().scrollListener(findViewById<RecyclerView>(R.id.rvShuJia), showList, allMap, ScrollListenerUtils.BOOK_MARQUEE)
                } else {
                    ScrollListenerUtils().scrollListener(findViewById<RecyclerView>(R.id.rvShuJia), shujiaList, allMap, ScrollListenerUtils.BOOK_MARQUEE)
                }

            } else {
                findViewById<RecyclerView>(R.id.rvShuJia).clearOnScrollListeners()
            }
        }

    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun refreshData(action: UpdateShuJiaEvent) {
        // Re-renders from memory or cache without a network call.
        loadShelfData()
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun loginEvent(event: LoginInOrOutEvent) {
        // The current local shelf renders at once. The reward-limit flag is then cleared, and the
        // shelf and sign state are fetched for the new session; the fetched shelf re-renders when
        // it arrives.
        loadData()
        XsApp.getInstance().readRewardLimitReached = false
        loadShuJiaFromNet()
        getSignSate(CheckSignStatus())
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun adInfo(event: AdBeanRefreshEvent) {
       // Re-rendering after an ad-config refresh lets the ad rows follow the new ad beans.
       loadShelfData()
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun rewardEvent(event: RewardVideoEvent) {
        // startOrEnd true collapses the banner container to 0 height and empties it. False
        // re-renders the shelf and repeats sysInit's choice between the image banner and the SDK
        // banner, using only the cached init bean; it never fetches init data here.
        if(event.startOrEnd){
            findViewById<FrameLayout>(R.id.flBannerContainer).layoutParams.height = 0
            findViewById<FrameLayout>(R.id.flBannerContainer).removeAllViews()
        }else {
            loadShelfData()
         val bean=    XsApp.getInstance().sysInitBean
                if(bean?.banner_info2!= null&& XsApp.getInstance().freeTime == 0L){
                    bean.banner_info2?.let {
                        var bannerInfo = it.getOrNull(0)

                        bannerInfo?.let {
                            findViewById<ImageView>(R.id.ivBanner).visibility = View.VISIBLE
                            ImageLoader.loadImage(findViewById<ImageView>(R.id.ivBanner),bannerInfo.banner_pic)
                            bannerInfo2=bannerInfo
                            findViewById<ImageView>(R.id.ivBanner).setOnClickListener(this)
                        }


                    }

                }else {
                    if(AppUtils.getInstance().getAdBean("pos_18") != null){
                        loadMainisBannerAd()
                    }
                }

        }
    }


    private fun showMenuPop() {
        var menuPop = ShujiaMenuPopup(context as Activity)
        menuPop.setCallback(object : ShujiaMenuPopup.Callback {
            override fun onEdit() {
                // Editing is blocked with a toast while the in-memory shelf is empty.
                if (XsApp.getInstance().shuJiaList.size > 0) {
                    BookShelfEditActivity.invoke(this@ShujiaView.context as Activity)
                } else {
                    ToastUtils.showToast("书架中暂时没有加入书籍")
                }
            }

            override fun onSwitchStyle() {
                // Any stored mode other than "grid" switches to grid, and "grid" switches to list.
                if (CachePrefs.getShelfMode() != "grid") {
                    CachePrefs.setShelfMode("grid")
                    XsApp.getInstance().trackEventWithLabel(pageName, StatLabels.SHELF_COVER_MODE)

                } else {
                    CachePrefs.setShelfMode("list")
                    XsApp.getInstance().trackEventWithLabel(pageName, StatLabels.SHELF_LIST_MODE)
                }
                // The adapter is rebuilt and the rows are regenerated with the new item types. The
                // SDK banner then reloads whenever a pos_18 bean exists.
                initSjAdater()
                loadShelfData()
                if(AppUtils.getInstance().getAdBean("pos_18") != null){
                    loadMainisBannerAd()
                }
            }

        })
        // The popup is anchored to the edit button that opened it.
        menuPop.show(findViewById(R.id.tvEditBook))
    }


}
