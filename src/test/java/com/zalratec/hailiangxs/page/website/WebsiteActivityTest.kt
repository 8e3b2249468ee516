/*
 * Robolectric tests of the web page activity, opened through WebsiteActivity.start with a URL and
 * a module name that becomes the title. The test instance itself subscribes on the default
 * EventBus to CheckSignStatus, ChangeTabEvent and RewardVideoEvent. It is registered in setUp
 * after the server is started and the user token is emptied, so each test begins as a guest. The
 * WebView is driven through its Robolectric shadow: the chrome client for progress, the view
 * client for finished pages and link overrides, and the "iqiyTest" JavaScript interface. That
 * interface's methods are invoked by reflection, as page script would call them.
 */
package com.zalratec.hailiangxs.page.website

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.TestSupport
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.CheckSignStatus
import com.zalratec.hailiangxs.bean.RewardVideoEvent
import com.zalratec.hailiangxs.bean.support.ChangeTabEvent
import com.zalratec.hailiangxs.commonViews.TitleView
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.page.login.LoginActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import java.time.Duration

/** The web page screen: page, title, progress, history, the JS bridge of the sign-in / mall pages, .apk links. */
@RunWith(RobolectricTestRunner::class)
class WebsiteActivityTest {
    private lateinit var base: String
    val events = mutableListOf<Any>()

    @Subscribe fun on(e: CheckSignStatus) { events += e }
    @Subscribe fun on(e: ChangeTabEvent) { events += e }
    @Subscribe fun on(e: RewardVideoEvent) { events += e }

    @Before fun setUp() {
        TestSupport.server()
        // The base URL of the server TestSupport.server() prepared is read from a system property,
        // so page URLs point at it.
        base = System.getProperty("xs.server.url")
        // An empty token makes the user a guest, which is why isUserLogin later answers false and
        // opens login.
        CachePrefs.setUserToken("")
        EventBus.getDefault().register(this)
    }

    @After fun tearDown() = EventBus.getDefault().unregister(this)

    /** Opens the page the way the mine and shelf pages do: WebsiteActivity.start from an activity. */
    private fun open(url: String, module: String): ActivityController<WebsiteActivity> {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        WebsiteActivity.start(from, url, module)
        // Robolectric only records the Intent sent by start, so an activity is built from that
        // recorded Intent and its extras.
        return Robolectric.buildActivity(WebsiteActivity::class.java, shadowOf(from).nextStartedActivity).setup()
    }

    private val WebsiteActivity.web get() = findViewById<WebView>(R.id.ww_website)
    private fun bridge(a: WebsiteActivity) = shadowOf(a.web).getJavascriptInterface("iqiyTest")!!
    /**
     * getMethod(name) looks up a method with no parameters, so only no-argument bridge methods can
     * be called this way. Its result is returned boxed, which is why later calls cast or compare
     * it.
     */
    private fun call(a: WebsiteActivity, name: String) = bridge(a).javaClass.getMethod(name).invoke(bridge(a))

    @Test fun signInPageLoadsShowsTitleProgressAndGoesBack() {
        val c = open("$base/h5/sign", "签到")
        val a = c.get()
        assertEquals("$base/h5/sign", shadowOf(a.web).lastLoadedUrl)
        val title = a.findViewById<TitleView>(R.id.view_title).contentView
        assertEquals("签到", title.text.toString())
        val progress = a.findViewById<ProgressBar>(R.id.loading_progress)
        // A progress of 40 must show the bar at 40, and 100 must hide it with GONE rather than
        // INVISIBLE.
        shadowOf(a.web).webChromeClient.onProgressChanged(a.web, 40)
        assertEquals(View.VISIBLE, progress.visibility)
        assertEquals(40, progress.progress)
        shadowOf(a.web).webChromeClient.onProgressChanged(a.web, 100)
        assertEquals(View.GONE, progress.visibility)
        shadowOf(a.web).pushEntryToHistory("$base/h5/sign/rule")
        shadowOf(a.web).webViewClient.onPageFinished(a.web, "$base/h5/sign/rule")
        // The main looper clock is moved on 600 ms so any delayed title update runs before the
        // title is compared with the WebView's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(a.web.title, title.text.toString())
        // With history to go back to, the back key must be consumed (true), call goBack exactly
        // once and leave the activity open.
        shadowOf(a.web).setCanGoBack(true)
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(1, shadowOf(a.web).goBackInvocations)
        assertFalse(a.isFinishing)
        // a points change on the sign-in page makes the shelf re-read the sign state when the page closes
        call(a, "integralChange")
        // CheckSignStatus is checked only after the activity is destroyed: the points change is
        // reported when the page closes, not when integralChange is called.
        c.pause().stop().destroy()
        assertTrue(events.any { it is CheckSignStatus })
    }

    @Test fun bridgeAsksForLoginJumpsToStoreAndRefreshesFreeTime() {
        val a = open("$base/h5/mall", "积分商城").get()
        // As a guest, isUserLogin returns false and also starts LoginActivity.
        assertEquals(false, call(a, "isUserLogin"))
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue((call(a, "getHeaderData") as String).contains("\"versioncode\""))
        var done = false
        // Logging in with an empty parameter map gives a guest account token. wipeAdSuccess needs
        // that token before it can lead to a RewardVideoEvent.
        BookApi.getInstance().login(HashMap()).subscribe { UserManager.userLogin(it.result); done = true }
        TestSupport.waitUntil(what = "guest login") { done }
        call(a, "wipeAdSuccess")
        TestSupport.waitUntil(what = "free time") { events.any { it is RewardVideoEvent } }
        call(a, "jumpToSc")
        // Idling the main looper runs the posted work from jumpToSc. Only then are the
        // ChangeTabEvent for tab 2 and the finishing activity visible.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, events.filterIsInstance<ChangeTabEvent>().single().tab)
        assertTrue(a.isFinishing)
    }

    @Test fun plainPageHasNoBridge() {
        val a = open("$base/h5/help", "帮助").get()
        // Only the sign-in and mall pages get the bridge; the help page has no "iqiyTest"
        // interface at all.
        assertEquals(null, shadowOf(a.web).getJavascriptInterface("iqiyTest"))
    }

    @Test fun outsideLinkOpensInTheBrowserNotUnderTheBridge() {
        val a = open("$base/h5/sign", "签到").get()
        // Returning true means the WebView does not load the outside URL. It stays on the sign
        // page and an Intent carrying that URL is started instead.
        assertTrue(shadowOf(a.web).webViewClient.shouldOverrideUrlLoading(a.web, "https://news.example.org/a"))
        assertEquals("$base/h5/sign", shadowOf(a.web).lastLoadedUrl)
        assertEquals("https://news.example.org/a", shadowOf(a).nextStartedActivity.dataString)
    }

    @Test fun apkLinkOffersDownloadInsteadOfLoading() {
        val a = open("$base/h5/mall", "积分商城").get()
        val client = shadowOf(a.web).webViewClient
        // A link on the same server is loaded inside the WebView. A link ending in .apk is not
        // loaded and opens a DownloadPopupWindow instead.
        assertTrue(client.shouldOverrideUrlLoading(a.web, "$base/h5/next"))
        assertEquals("$base/h5/next", shadowOf(a.web).lastLoadedUrl)
        assertTrue(client.shouldOverrideUrlLoading(a.web, "$base/app.apk"))
        assertEquals("$base/h5/next", shadowOf(a.web).lastLoadedUrl)
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow as DownloadPopupWindow
        assertTrue(popup.isShowing)
        // The file name and size are filled after the popup shows, so the test waits for them
        // instead of reading them at once.
        TestSupport.waitUntil(what = "file info") { popup.fileNameText.text == "文件名:app.apk" }
        assertTrue(popup.fileSizeText.text.startsWith("大小:"))
        // a tap on the popup's body keeps it open
        val body = popup.contentView
        // A down and up on the popup's body must not dismiss it. Only the tv_lijixiazai button
        // closes it and starts ACTION_VIEW on the .apk URL.
        body.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        body.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10f, 10f, 0))
        assertTrue(popup.isShowing)
        body.findViewById<TextView>(R.id.tv_lijixiazai).performClick()
        assertFalse(popup.isShowing)
        val view = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("$base/app.apk", view.dataString)
    }
}
