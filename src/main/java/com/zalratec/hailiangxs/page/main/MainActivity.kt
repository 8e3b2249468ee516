/*
 * Hosts the main screen: five bottom tabs whose click handler swaps page views into one content
 * container, building each page on its first selection and keeping it until onDestroy. Start-up
 * routes the launch by a push extra, then either loads the shelf or first requests a token,
 * reopens the last read book, and parses a stored code string. A foreground/background listener
 * times each visit and may show the splash screen after a long absence. EventBus handlers let
 * other screens switch tabs, set badges, share, and re-request a token; leaving needs two back
 * presses within a second.
 */
package com.zalratec.hailiangxs.page.main

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import cn.jiguang.share.android.api.JShareInterface
import cn.jiguang.share.android.api.PlatActionListener
import cn.jiguang.share.android.api.Platform
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.StatLabels
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.BookResp
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.bean.FeedBackFlagEvent
import com.zalratec.hailiangxs.bean.LoginResp
import com.zalratec.hailiangxs.bean.ShareEvent
import com.zalratec.hailiangxs.bean.ShareSuccessEvent
import com.zalratec.hailiangxs.bean.TokenFailedEvent
import com.zalratec.hailiangxs.bean.UpdateBookFlagEvent
import com.zalratec.hailiangxs.bean.UserInfoResp
import com.zalratec.hailiangxs.bean.support.ChangeTabEvent
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.manager.AdManager
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.manager.ClickTracker
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.page.upgrade.PromptDialog
import com.zalratec.hailiangxs.page.detail.BookDetailActivity
import com.zalratec.hailiangxs.page.feedback.FeedbackListActivity
import com.zalratec.hailiangxs.page.main.fenlei.FenLeiView
import com.zalratec.hailiangxs.page.main.mine.MineView
import com.zalratec.hailiangxs.page.main.paihang.RankView
import com.zalratec.hailiangxs.page.main.shucheng.ShuChengView
import com.zalratec.hailiangxs.page.main.shujia.ShujiaView
import com.zalratec.hailiangxs.page.main.view.ContentView
import com.zalratec.hailiangxs.page.main.view.TabView
import com.zalratec.hailiangxs.page.push.PushUtils
import com.zalratec.hailiangxs.page.read.ReadActivity
import com.zalratec.hailiangxs.page.splash.SplashActivity
import com.zalratec.hailiangxs.page.videoad.FullScreenVideoActivity
import com.zalratec.hailiangxs.page.website.WebsiteActivity
import com.zalratec.hailiangxs.utils.AdEventTracker
import com.zalratec.hailiangxs.utils.AppUtils
import com.zalratec.hailiangxs.utils.DialogUtils
import com.zalratec.hailiangxs.utils.PasswordCodeStore
import com.zalratec.hailiangxs.utils.StatusBarHelper
import kotlinx.android.synthetic.main.main_main_page.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity(), View.OnClickListener {

    companion object Launcher {

        private val pushExtrasKey = "PUSH_EXTRAS"

        /**
         * NEW_TASK plus CLEAR_TASK clears the current task, so this screen starts as the only
         * activity in it; the push extra defaults to "2", which initView and onNewIntent route to
         * the shelf tab.
         */
        fun launch(context: Context?, pushExtras: String?="2") {
            val intent = Intent(context, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra(pushExtrasKey, pushExtras)
            context?.startActivity(intent)
            // Only an Activity can override its transition, so a service or application context
            // gets the default animation.
            if (context is Activity) {
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }
        }
    }

    /**
     * Each page is null until its tab is first clicked; after that the same instance is reattached
     * on later clicks and destroyed in onDestroy.
     */
    private var shujiaView: ShujiaView? = null
    private var shuChengView: ShuChengView? = null

    private var fenLeiView: FenLeiView? = null
    private var rankView: RankView? = null
    private var mineView: MineView? = null
    /**
     * The selected tab and its page, kept as a pair by onClick; both stay null until the first tab
     * click.
     */
    private var currentTab: TabView? = null
    private var currentPage: ContentView? = null
    /**
     * Time of the last back press that showed the exit toast; 0 means none yet.
     */
    private var backTime: Long = 0
    /**
     * Reset on creation and on each return to the foreground; onBackground reports the seconds
     * elapsed since it.
     */
    private var firstTime : Long = 0 //进入前台的时间
    private val exitInterval: Long = 1000

    override fun onCreate(savedInstanceState: Bundle?) {
        // A second launcher start while the app already runs (not task root, MAIN + LAUNCHER
        // intent) finishes this duplicate so the existing task is brought forward instead of
        // stacking a new main page. The duplicate still calls through to super.onCreate, as the
        // platform requires, but its initView and initData start nothing.
        if (!isTaskRoot() && intent != null) {
            val action = intent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                finish()
                super.onCreate(null)
                return
            }
        }

        // Starts the usage clock; for example, created at 10:00:00 and sent to the background at
        // 10:05:30, onBackground reports 330 seconds.
        firstTime = System.currentTimeMillis()
        XsApp.getInstance().isAdRefreshEnabled = true


        // Foreground/background listener; it is unregistered in onDestroy, so both
        // calls must stay paired.
        com.blankj.utilcode.util.AppUtils.registerAppStatusChangedListener(this, object : Utils.OnAppStatusChangedListener {

            // Time the app last went to the background, or -1 once a splash has been shown.
            var backgroundTime = -1L
            override fun onForeground() {
                //进入前台
                firstTime = System.currentTimeMillis()
                XsApp.getInstance().isAdRefreshEnabled = true
                // When the server config carries no show_ad_time, the threshold falls back to 60
                // seconds.
                val showAdTime = if (XsApp.getInstance()?.sysInitBean?.sys_conf?.show_ad_time != null) XsApp.getInstance()?.sysInitBean?.sys_conf?.show_ad_time else 60
                // Worked case: threshold 60 gives 60000 ms; backgrounded at 10:00:00 and back at
                // 10:01:30 gives 90000 > 60000, so the splash opens if a pos_1 ad bean exists. The
                // stamp is reset to -1 either way.
                if ( System.currentTimeMillis() - backgroundTime > showAdTime!! * 1000 ) {
                    backgroundTime = -1L
                    if (AppUtils.getAdBean("pos_1") != null) {
                        SplashActivity.start(this@MainActivity, "backToForeground")
                    }
                }
            }

            override fun onBackground() {
                //切换到后台
                backgroundTime  = System.currentTimeMillis()
                //统计这段时间用户对app的使用时长
                 val duration = ((System.currentTimeMillis() - firstTime) /1000).toInt()
                // Disabled while backgrounded; onCreate and onForeground set it back to true.
                XsApp.getInstance().isAdRefreshEnabled = false
                AdEventTracker.reportDuration(duration)
                if (UserManager.isLogin())
                    // The shelf is synced on each trip to the background, but only for a logged-in
                    // user.
                    AppUtils.syncBookShelf()
                if (ActivityUtils.isActivityExistsInStack(FullScreenVideoActivity::class.java)) {
                    XsApp.getInstance().trackEventWithLabel(StatLabels.VIDEO_AD, StatLabels.ENTER_BACKGROUND)
                }
            }

        })

        // The status bar is styled only above API level 23; the callback is left empty.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
            StatusBarHelper.applyStatusBar(this) {
            }}

        // Without a network only a toast is shown and no feed ads are preloaded; with one, each
        // feed preload runs only when its ad bean is configured.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort("没有网络，请检查网络连接状态")
        } else {

            if(AppUtils.getAdBean("pos_5")!= null) AdManager.instance.preLoadCataFeed(this)
            if(AppUtils.getAdBean("pos_7")!= null) AdManager.instance.preLoadRankFeed(this)
            if(AppUtils.getAdBean("pos_6")!= null) AdManager.instance.preLoadSCFeed(this)
        }

        // Passes null rather than savedInstanceState, so the base class starts from a fresh state
        // and the tab views are rebuilt rather than restored.
        super.onCreate(null)
    }

    /**
     * Gives other classes the page currently attached; it is null until the first tab click.
     */
    fun getCurrentPage(): ContentView? {
        return currentPage
    }

    override fun getPageName(): String {
        return StatLabels.TAB_HOME
    }

    override fun getLayoutId(): Int {
        return R.layout.main_main_page
    }

    override fun initView() {
        // Set when onCreate finished a duplicate launch; nothing is built for it then.
        if (isFinishing) return
        initOnClickListener()
        // Selecting the shelf tab here fills currentTab and currentPage before any push routing
        // runs.
        mShuJiaTabView.performClick()

        // The push routing is posted to a later main-loop turn, so it runs after this pass of
        // start-up and after the shelf tab is already selected.
        Handler().post {

            //处理意见反馈
            if (CachePrefs.isFeedbackNotify())
                ClickTracker.track(1)

            // The extra's string value chooses the target; a value with no branch, or no extra,
            // leaves the shelf tab showing. A "2" here is a no-op, because the shelf is already
            // the current tab.
            when (intent.getStringExtra(pushExtrasKey)) {
                "1" -> {
                    // An empty push id opens no detail page.
                    if (PushUtils.push_id.isNotEmpty()) {
                        BookDetailActivity.BookDetailLauncher.start(this, PushUtils.push_id.toInt())
                    }
                }
                "2" -> mShuJiaTabView.performClick()
                "5" -> FeedbackListActivity(this)
                "7" -> WebsiteActivity.start(this, PushUtils.push_jump_url, PushUtils.push_title)

            }
        }
    }

    /**
     * Replacing the stored intent makes later getIntent calls see this launch's extras; only "2"
     * is acted on, reselecting the shelf tab from any other tab.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        when (intent.getStringExtra(pushExtrasKey)) {
            "2" -> mShuJiaTabView.performClick()
        }
    }
    override fun initData() {
        if (isFinishing) return
        // A logged-in user loads the shelf at once; otherwise getUserToken logs in first and loads
        // the shelf on success.
        if (UserManager.isLogin()) {//登录态
            loadShuJia()
        } else {
            getUserToken()
        }

        //启动时，如果有阅读记录,自动跳转到阅读
        val lastAct = SPUtils.getInstance().getString("lastAct")
        // When the last recorded screen was the reader, the cached last book is reopened; if no
        // book is cached nothing opens.
        if (lastAct.equals("ReadActivity")) {
            val book = CachePrefs.getLastBook()
            if (book != null)
                ReadActivity.start2(this, book, "")
        }

        //解析预埋码
        val codePass = PasswordCodeStore.get()
        if (!TextUtils.isEmpty(codePass)) {
            // The stored code is split on '#'; both the app name and the app id must appear among
            // the parts, and the part count picks the action.
            val list = codePass.toString().split("#")
            if (list.contains(AppUtils.getResourceString(R.string.app_name)) == true &&
                    list.contains(AppUtils.appId)== true && list.size == 4) {
                // Four parts: part 1 is the book id and part 2 the dialog text, so a second part
                // "123" fetches book 123. The code is cleared at once, before the fetch answers,
                // so it is used only once even if the fetch fails.
                showPasswordCode(list)
                PasswordCodeStore.set("")
            }else if (list.contains(AppUtils.getResourceString(R.string.app_name)) == true
                    && list.contains(AppUtils.appId)== true && list.size == 3){
                // A non-numeric id opens nothing; the code is cleared all the same.
                list.get(1).toIntOrNull()?.let { BookDetailActivity.BookDetailLauncher.start(this, it, "") }
                PasswordCodeStore.set("")
            }
        }
        AdEventTracker.flushEvents()
        AdEventTracker.flush()
    }

    /**
     * 解析预埋码
     */
    fun showPasswordCode(list: List<String>) {

        // A non-numeric id makes toInt throw; the empty catch drops it, so no dialog appears.
        try {
            val bookId = list.get(1).toInt()
            BookApi.getInstance().getNovelDetail(bookId).subscribe(object : ResponseSubscriber<BookResp>() {
                override fun onSuccess(resp: BookResp?) {
                    super.onSuccess(resp)
                    // The dialog shows only when both the response and its book are non-null;
                    // other outcomes show nothing.
                    if (resp != null) {
                        val bookInfo : Books.Book? = resp.result
                        if (bookInfo != null) {
                            DialogUtils.showBookDialog(this@MainActivity, bookInfo, list.get(2))
                        }
                    }
                }
            })
        } catch (e: Exception) {
        }
    }

    /**
     * 加载书架
     */
    private fun loadShuJia() {
        loadBookList()
        // The prompt check waits one second after the shelf load starts, on the window's decor
        // view.
        window.decorView.postDelayed({
            PromptDialog.check(this, false)
        }, 1000)
    }

    /**
     * token失效，重新获取
     */
    private fun getUserToken() {
        // The login request sends an empty parameter map.
        val params = HashMap<String, String>()

        BookApi.getInstance().login(params).subscribe(object : ResponseSubscriber<LoginResp>() {
            override fun onSuccess(t: LoginResp?) {
                // On success the login result is stored before getUserInfo and loadShuJia run, so
                // their requests see the new token; a failed or null response leaves the user
                // logged out and the shelf unloaded.
                if (AppUtils.isSuccess(t?.code)) {
                    UserManager.userLogin(t?.result)
                    getUserInfo()
                    loadShuJia()
                }
            }

        })
    }

    /**
     * 获取用户信息
     */
    fun getUserInfo() {
        BookApi.getInstance().getUserInfo().subscribe(object : ResponseSubscriber<UserInfoResp>() {
            override fun onSuccess(t: UserInfoResp?) {
                // User info is saved only when the response code counts as success.
                if (AppUtils.isSuccess(t?.code)) UserManager.saveUserInfo(t?.result)
            }
        })
    }

    override fun onResume() {
        super.onResume()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeTab(event: ChangeTabEvent) {
        // 1 shelf, 2 store, 3 category, 4 mine, 5 rank, judged by the labels each tab tracks; any
        // other value is ignored. Clicking goes through onClick, so a tab already selected is left
        // as is.
        when (event.tab) {
            1 ->
                mShuJiaTabView.performClick()
            2 -> mShuChengTabView.performClick()
            3 -> mFenLeiTabView.performClick()
            4 -> mMineTabView.performClick()
            5 -> mRankTabView.performClick()
        }
    }

    override fun onDestroy() {
        // Pages never opened are still null and are skipped.
        shujiaView?.onDestroy()
        shuChengView?.onDestroy()
        fenLeiView?.onDestory()
        rankView?.onDestroy()
        mineView?.onDestory()
        // Pairs with the listener registered in onCreate.
        com.blankj.utilcode.util.AppUtils.unregisterAppStatusChangedListener(this)
        super.onDestroy()
    }

    private fun initOnClickListener() {
        mShuJiaTabView.setOnClickListener(this)
        mShuChengTabView.setOnClickListener(this)
        mFenLeiTabView.setOnClickListener(this)
        mRankTabView.setOnClickListener(this)
        mMineTabView.setOnClickListener(this)
    }


    /**
     * Each branch follows the same order: unmark the old tab, mark the new one, hide the old page,
     * build the new page once, attach it, then track the click. Clicking the tab already selected
     * does nothing, so no second attach or tracking event occurs.
     */
    override fun onClick(v: View) {
        when (v) {
            mShuJiaTabView -> {
                if (currentTab !== mShuJiaTabView) {

                    currentTab?.setonSelected(false)
                    currentTab = mShuJiaTabView
                    currentTab?.setonSelected(true)
                    currentPage?.onHide()

                    if (shujiaView == null) {
                        shujiaView = ShujiaView(this)
                        shujiaView?.onCreate()
                    }

                    currentPage = shujiaView
                    currentPage?.attachTo(mContentContainerView)
                    XsApp.getInstance().trackEventWithLabel(StatLabels.BOTTOM_TAB, StatLabels.TAB_SHELF)
                }
            }
            mShuChengTabView -> {
                if (currentTab !== mShuChengTabView) {
                    currentTab?.setonSelected(false)
                    currentTab = mShuChengTabView
                    currentTab?.setonSelected(true)
                    currentPage?.onHide()

                    if (shuChengView == null) {
                        shuChengView = ShuChengView(this)
                        shuChengView?.onCreate()

                    }

                    currentPage = shuChengView
                    currentPage?.attachTo(mContentContainerView)
                    XsApp.getInstance().trackEventWithLabel(StatLabels.BOTTOM_TAB, StatLabels.TAB_STORE)
                }
            }

            mFenLeiTabView -> {
                if (currentTab !== mFenLeiTabView) {
                    currentTab?.setonSelected(false)
                    currentTab = mFenLeiTabView
                    currentTab?.setonSelected(true)
                    currentPage?.onHide()

                    if (fenLeiView == null) {
                        fenLeiView = FenLeiView(this)
                        fenLeiView?.onCreate()
                    }

                    currentPage = fenLeiView
                    currentPage?.attachTo(mContentContainerView)
                    XsApp.getInstance().trackEventWithLabel(StatLabels.BOTTOM_TAB, StatLabels.TAB_CATEGORY)
                }
            }
            mRankTabView -> {
                if (currentTab !== mRankTabView) {
                    currentTab?.setonSelected(false)
                    currentTab = mRankTabView
                    currentTab?.setonSelected(true)
                    currentPage?.onHide()

                    if (rankView == null) {
                        rankView = RankView(this)
                        rankView?.onCreate()
                    }

                    currentPage = rankView
                    currentPage?.attachTo(mContentContainerView)
                    XsApp.getInstance().trackEventWithLabel(StatLabels.BOTTOM_TAB, StatLabels.TAB_RANK)
                }
            }

            mMineTabView -> {
                if (currentTab !== mMineTabView) {

                    currentTab?.setonSelected(false)
                    currentTab = mMineTabView
                    currentTab?.setonSelected(true)
                    currentPage?.onHide()

                    if (mineView == null) {
                        mineView = MineView(this)
                        mineView?.onCreate()
                    }

                    currentPage = mineView
                    currentPage?.attachTo(mContentContainerView)
                    XsApp.getInstance().trackEventWithLabel(StatLabels.BOTTOM_TAB, StatLabels.TAB_MINE)
                }
            }

        }
    }

    /**
     * 书架是否有更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun hasUpdateBook(event: UpdateBookFlagEvent) {
        // The badge is 1 when any shelf book has has_new equal to 1, else 0; an empty shelf gives
        // 0.
        val shelfUpdate = XsApp.getInstance().shuJiaList.size > 0 && (XsApp.getInstance().shuJiaList.firstOrNull {
            it.has_new == 1
        } != null)
        val mShuJiaFlag = if (shelfUpdate) 1 else 0
        mShuJiaTabView.setFlag(mShuJiaFlag)
    }

    /**
     * 反馈问题是否有更新回复
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFeedbackFlag(event: FeedBackFlagEvent) {
        // The event's flag is passed straight to the mine tab's badge.
        mMineTabView.setFlag(event.flag)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShare(event: ShareEvent) {
        // Only a completed share posts the success event; errors and cancels do nothing.
        JShareInterface.share(event.platName, event.params, object : PlatActionListener {
            override fun onComplete(platform: Platform?, action: Int, data: HashMap<String, Any>?) {
                // The mine page claims the share reward: built here when its tab was never opened.
                if (mineView == null) mineView = MineView(this@MainActivity).apply { onCreate() }
                EventBus.getDefault().post(ShareSuccessEvent())
            }

            override fun onError(platform: Platform?, action: Int, errorCode: Int, error: Throwable?) {
            }

            override fun onCancel(platform: Platform?, action: Int) {
            }
        })
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reGetToken(event: TokenFailedEvent) {
        // Only the first token failure triggers a new login; the flag is set afterwards and
        // nothing in this class clears it, so later failures are ignored for this activity's life.
        if (!reGetToken){
            getUserToken()
            reGetToken = true
        }

    }

    var reGetToken = false

    /**
     * Any previous pop-up is removed first, so the holder has at most one child view. The slide
     * waits for a post because the holder's height is known only after layout; the animation moves
     * it up by its own height, from 0 to -height, over ms milliseconds. The inflated view is
     * returned so the caller can fill it.
     */
    fun showPopUpView(layoutId: Int, ms: Long): View {
        mPopStub.removeAllViews()
        val view = LayoutInflater.from(this).inflate(layoutId, mPopStub, false)
        mPopStub.addView(view)
        mPopStub.post({
            ObjectAnimator.ofFloat(mPopStub, "translationY", 0f, -mPopStub.height.toFloat()).setDuration(ms).start()
        })
        return view
    }

    fun disMissPopUpView(ms: Long) {
        // With no pop-up showing, nothing is animated.
        if (mPopStub.childCount == 0) {
            return
        }
        // The reverse of showPopUpView: the holder slides from -height back to 0, and its content
        // is removed when the animation ends or is cancelled.
        val animator = ObjectAnimator.ofFloat(mPopStub, "translationY", -mPopStub.height.toFloat(), 0f).setDuration(ms)
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                mPopStub.removeAllViews()
            }

            override fun onAnimationCancel(animation: Animator) {
                mPopStub.removeAllViews()
            }

            override fun onAnimationStart(animation: Animator) {

            }
        })
        animator.start()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            val currentTime = System.currentTimeMillis()
            // Worked case: with backTime 0, a press at 5000 ms is 5000 > 1000, so the toast shows
            // and the press is consumed; a second press at 5600 ms is only 600 apart, so the
            // default back handling runs. A press more than a second later restarts the cycle.
            if (currentTime - backTime > exitInterval) {
                backTime = currentTime
                ToastUtils.showShort("再按一次退出")
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Does nothing until the shelf tab has built its page.
     */
    fun loadBookList() {
        // The shelf page loads the server's shelf (keeping has_new marks) and shows it.
        shujiaView?.loadShuJiaFromNet()
    }

}
