/*
 * Tests MainActivity's own behaviour: tab switching that keeps built pages, the double-back exit,
 * and badges on the shelf and mine tabs. It also covers guest login and token renewal, the offline
 * notice, reopening the last book, book codes read at start, and the share reward. Before each
 * test, the three PrefsProvider stores are cleared. start keeps the ActivityController so that
 * tearDown can pause, stop and destroy the activity afterwards. Events are posted to the default
 * EventBus as other screens would post them, and server state is read back through
 * TestSupport.server().
 */
package com.zalratec.hailiangxs.page.main

import android.content.Context
import android.net.ConnectivityManager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.TestSupport
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.bean.FeedBackFlagEvent
import com.zalratec.hailiangxs.bean.ShareEvent
import com.zalratec.hailiangxs.bean.UpdateBookFlagEvent
import com.zalratec.hailiangxs.bean.TokenFailedEvent
import com.zalratec.hailiangxs.bean.support.ChangeTabEvent
import com.zalratec.hailiangxs.dialog.PasswordDialog
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.page.main.mine.MineView
import com.zalratec.hailiangxs.page.main.shucheng.ShuChengView
import com.zalratec.hailiangxs.page.main.shujia.ShujiaView
import com.zalratec.hailiangxs.page.read.ReadActivity
import com.zalratec.hailiangxs.utils.PasswordCodeStore
import cn.jiguang.share.android.api.Platform
import cn.jiguang.share.android.api.ShareParams
import cn.jiguang.share.wechat.Wechat
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import com.zalratec.hailiangxs.utils.PrefsProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * commit writes synchronously, so each store is already empty when the activity first reads
     * it.
     */
    @Before
    fun freshPrefs() = PrefsProvider.run { listOf(defaultPrefs, secondaryPrefs, mainCache) }.forEach { it.prefs.edit().clear().commit() }

    private val server = TestSupport.server()
    /**
     * Held so that tearDown can end the activity's lifecycle. It stays null when a test never
     * calls start.
     */
    private var controller: ActivityController<MainActivity>? = null

    private fun start(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return controller!!.get()
    }

    /**
     * Maps a missing token to an empty string so that checks can call isNotEmpty and compare
     * directly.
     */
    private fun token() = CachePrefs.getUserToken() ?: ""

    @After
    fun tearDown() {
        // The safe calls turn tearDown into a no-op when start was never called.
        controller?.pause()?.stop()?.destroy()
    }

    @Test
    fun tabsSwitchPagesEachBuiltOnce() {
        val main = start()
        val shelf = main.getCurrentPage()
        assertTrue(shelf is ShujiaView)
        main.findViewById<View>(R.id.mShuChengTabView).performClick()
        assertTrue(main.getCurrentPage() is ShuChengView)
        // The shelf page is hidden, not removed, when another tab is chosen.
        assertEquals(View.GONE, shelf!!.visibility)
        EventBus.getDefault().post(ChangeTabEvent(4))
        assertTrue(main.getCurrentPage() is MineView)
        main.findViewById<View>(R.id.mShuJiaTabView).performClick()
        // assertSame shows that the first shelf view is reused and not rebuilt.
        assertSame(shelf, main.getCurrentPage())
        assertEquals(View.VISIBLE, shelf.visibility)
    }

    @Test
    fun doubleBackWithinASecondExits() {
        val main = start()
        fun back() {
            main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        }
        back()
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // The sleep outlasts the one-second window, so the next press counts as a first press
        // again and only warns.
        Thread.sleep(1100)   // the app times the presses with the wall clock
        back()
        assertFalse("a second apart only warns again", main.isFinishing)
        // This press comes straight after the previous one, inside the window, so it finishes the
        // activity.
        back()
        assertTrue(main.isFinishing)
    }

    @Test
    fun shelfAndMineTabBadges() {
        val main = start()
        // The badge is read as the tab's last child, whatever the tab's child count is.
        fun badge(tab: Int) = main.findViewById<ViewGroup>(tab).let { it.getChildAt(it.childCount - 1).visibility }
        // A shelf book with has_new = 1 makes the shelf badge visible after UpdateBookFlagEvent.
        // Setting it to 0 and posting again hides the badge.
        XsApp.getInstance().shuJiaList = mutableListOf(Books.Book().apply { book_id = 2; has_new = 1 })
        EventBus.getDefault().post(UpdateBookFlagEvent())
        assertEquals(View.VISIBLE, badge(R.id.mShuJiaTabView))
        XsApp.getInstance().shuJiaList[0].has_new = 0
        EventBus.getDefault().post(UpdateBookFlagEvent())
        assertEquals(View.GONE, badge(R.id.mShuJiaTabView))
        // FeedBackFlagEvent(1) is expected to show the mine tab's badge.
        EventBus.getDefault().post(FeedBackFlagEvent(1))
        assertEquals(View.VISIBLE, badge(R.id.mMineTabView))
    }

    @Test
    fun guestLoginStoresTheServersTokenAndUser() {
        start()
        TestSupport.waitUntil(what = "guest login") { CachePrefs.getUserInfo()?.nickname?.startsWith("游客") == true }
        assertTrue(token().isNotEmpty())
        // The guest login is expected to store is_device as 1.
        assertEquals(1, CachePrefs.getLoginInfo().is_device)
    }

    @Test
    fun tokenFailureLogsInAgainOnlyOnce() {
        start()
        TestSupport.waitUntil(what = "guest login") { token().isNotEmpty() }
        // Overwriting the token with a marker value lets the test see whether a renewal replaced
        // it.
        CachePrefs.setUserToken("expired")
        EventBus.getDefault().post(TokenFailedEvent())
        TestSupport.waitUntil(what = "new login") { token() != "expired" }
        CachePrefs.setUserToken("expired")
        EventBus.getDefault().post(TokenFailedEvent())
        // The second failure gets 800 ms to trigger a login. Since the marker survives, only the
        // first TokenFailedEvent logged in again.
        TestSupport.settle(800)
        assertEquals("expired", token())
    }

    @Test
    fun offlineStartShowsTheNotice() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With a null active network, the app starts with no connection and shows its offline
        // toast.
        shadowOf(cm).setActiveNetworkInfo(null)
        start()
        assertEquals("没有网络，请检查网络连接状态", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theLastBookReopensAtStart() {
        // Marks the reader as the last screen and stores a last book, so starting the main screen
        // launches ReadActivity at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("spUtils", Context.MODE_PRIVATE)
            .edit().putString("lastAct", "ReadActivity").commit()
        CachePrefs.setLastBook(Books.Book().apply { book_id = 4; book_name = "我的咖啡店" })
        val next = shadowOf(start()).nextStartedActivity
        assertEquals(ReadActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun bookCodeOpensTheBookDialogThatJoinsTheShelf() {
        // The second #-separated field is the book id 2, which the dialog then shows and adds to
        // the shelf. In the next test that field is a name, and nothing starts.
        PasswordCodeStore.set("小说#2#0#yuntengxs")
        start()
        TestSupport.waitUntil(what = "book dialog") { ShadowDialog.getShownDialogs().any { it is PasswordDialog } }
        TestSupport.waitUntil(what = "guest login") { token().isNotEmpty() }
        val dialog = ShadowDialog.getShownDialogs().first { it is PasswordDialog } // a new guest's shelf may show its recommendation too
        assertEquals("万灵图", dialog.findViewById<TextView>(R.id.tv_book_title).text.toString())
        dialog.findViewById<View>(R.id.tvJoin).performClick()
        // Joining is confirmed on the server's shelf for this token, then by the button text
        // changing to 已加入书架.
        TestSupport.waitUntil(what = "joined") { server.shelfOf(token()).contains(2) }
        assertEquals("已加入书架", dialog.findViewById<TextView>(R.id.tvJoin).text.toString())
        // The stored code is emptied once it has been handled.
        assertEquals("", PasswordCodeStore.get())
    }

    @Test
    fun aBookCodeWithoutANumberStartsNothingAndIsCleared() {
        PasswordCodeStore.set("小说#万灵图#yuntengxs")
        // Without a numeric id, no activity is started, but the stored code is still cleared.
        assertEquals(null, shadowOf(start()).nextStartedActivity)
        assertEquals("", PasswordCodeStore.get())
    }

    @Test
    fun aSuccessfulShareThroughJShareClaimsTheShareReward() {
        start()
        TestSupport.waitUntil(what = "guest login") { token().isNotEmpty() }
        // Posts a Wechat webpage share through the EventBus. The test expects the reward toast
        // 分享成功 once the share completes.
        EventBus.getDefault().post(ShareEvent(Wechat.Name, ShareParams().apply {
            shareType = Platform.SHARE_WEBPAGE; title = "小说"; text = "好书"; url = "http://www.example.com"
        }))
        TestSupport.waitUntil(what = "share reward") { ShadowToast.getTextOfLatestToast() == "分享成功" }
    }
}
