/*
 * Robolectric tests that send push messages as broadcasts limited to the app's own package, then
 * idle the main looper so the JPush, Xiaomi and Huawei receivers run before the asserts.
 * mainWithShelf sets up a logged-in guest with book 3 on the shelf. The tests check shelf marks,
 * tab badges, the HuaweiPushCustomActivity landing screen and the PushUtils fields it fills.
 * started drains the app's queue of started activities: called first, it clears intents left by
 * setup; called after an action, it returns only what that action started. Before each test the
 * token is emptied, the cached shelf cleared and the feedback mark reset.
 */
package com.zalratec.hailiangxs.page.push

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.huawei.hms.support.api.push.PushReceiver
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.TestSupport
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.page.detail.BookDetailActivity
import com.zalratec.hailiangxs.page.main.MainActivity
import com.zalratec.hailiangxs.page.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push messages through the manifest's receivers (JPush, Xiaomi, Huawei) and the push landing screen. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    /**
     * Being a getter, it returns RuntimeEnvironment's current application on each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        TestSupport.server()
        // With an empty token each test starts logged out, and mainWithShelf then waits for the
        // guest login.
        CachePrefs.setUserToken("")
        CachePrefs.clearShujiaBooks()
        CachePrefs.setFeedbackNotify(false)
    }

    private fun send(intent: Intent) {
        // setPackage keeps the broadcast to this app's own receivers.
        app.sendBroadcast(intent.setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun xiaomi(action: String, vararg kv: Pair<String, String>) =
        send(Intent(action).putExtra(PushMessageReceiver.EXTRA_MESSAGE, MiPushMessage().apply { extra.putAll(mapOf(*kv)) }))

    /**
     * The badge is the tab's last child, and its visibility is what the tests compare.
     */
    private fun flag(tab: View) = (tab as ViewGroup).getChildAt(tab.childCount - 1).visibility

    /** The main screen, logged in as a guest whose shelf holds book 3. */
    private fun mainWithShelf(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSupport.waitUntil(what = "guest login") { UserManager.isLogin() }
        var joined = false
        // Book 3 is joined through the API and the reply awaited before loadBookList, so the
        // reloaded in-memory shelf includes it.
        BookApi.getInstance().joinBookshelf(3).subscribe { joined = true }
        TestSupport.waitUntil(what = "join") { joined }
        main.loadBookList()
        TestSupport.waitUntil(what = "shelf") { XsApp.getInstance().shuJiaList.any { it.book_id == 3 } }
        TestSupport.settle() // the start's own shelf load may still be on its way and would replace the list
        return main
    }

    /** Activities started since the last call, newest first. */
    private fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    @Test fun updatePushMarksShelfBookNewAndBadgesShelfTab() {
        val main = mainWithShelf()
        val tab = main.findViewById<View>(R.id.mShuJiaTabView)
        assertEquals(View.GONE, flag(tab))
        // Type "2" with id "3" is an update for book 3. The shelf entry gets has_new 1 and the
        // chapter name, the cached shelf gets the same mark, and the shelf tab shows its badge.
        send(Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
            .putExtra("cn.jpush.android.EXTRA", """{"type":"2","id":"3","chapter_name":"第9章 归来"}"""))
        val book = XsApp.getInstance().shuJiaList.first { it.book_id == 3 }
        assertEquals(1, book.has_new)
        assertEquals("第9章 归来", book.chapter_new_name)
        assertEquals(1, CachePrefs.getShujiaBooks().first { it.book_id == 3 }.has_new)
        assertEquals(View.VISIBLE, flag(tab))
    }

    @Test fun xiaomiPassThroughWithoutChapterNameStillMarksBook() {
        mainWithShelf()
        // Without a chapter_name, the earlier chapter name must stay unchanged.
        val before = XsApp.getInstance().shuJiaList.first { it.book_id == 3 }.chapter_new_name
        xiaomi(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, "type" to "2", "id" to "3")
        val book = XsApp.getInstance().shuJiaList.first { it.book_id == 3 }
        assertEquals(1, book.has_new)
        assertEquals(before, book.chapter_new_name)
    }

    @Test fun openingTypeOnePushOpensThatBooksDetail() {
        mainWithShelf()
        started()
        // Clicking the notification starts the landing screen first. Building that screen with its
        // intent then starts the detail screen for book 5, and the landing screen finishes itself.
        xiaomi(PushMessageReceiver.ACTION_NOTIFICATION_CLICKED, "type" to "1", "id" to "5", "chapter_name" to "", "jump_url" to "", "module_name" to "")
        val landing = shadowOf(app).nextStartedActivity
        assertEquals(HuaweiPushCustomActivity::class.java.name, landing.component!!.className)
        val act = Robolectric.buildActivity(HuaweiPushCustomActivity::class.java, landing).setup().get()
        val detail = started().first()
        assertEquals(BookDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(5, detail.getIntExtra(BookDetailActivity.BOOK_ID, 0))
        assertTrue(act.isFinishing)
    }

    @Test fun feedbackPushSetsFeedbackMarkAndBadgesMineTab() {
        val main = mainWithShelf()
        // Huawei delivers the message as JSON bytes. Type "5" sets the feedback mark and badges
        // the mine tab.
        send(Intent(PushReceiver.ACTION_PUSH_MSG).putExtra(PushReceiver.EXTRA_MSG, """{"type":"5"}""".toByteArray()))
        assertTrue(CachePrefs.isFeedbackNotify())
        assertEquals(View.VISIBLE, flag(main.findViewById(R.id.mMineTabView)))
    }

    @Test fun h5PushFromReceiverGoesThroughMainScreen() {
        mainWithShelf()
        started()
        send(Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtra("cn.jpush.android.EXTRA",
            """{"type":"7","jump_url":"http%3A%2F%2Fexample.org%2Fa%3Fb%3D1","module_name":"活动"}"""))
        val last = started().first()
        // With the main screen alive, the open is routed through MainActivity, with the push type
        // in PUSH_EXTRAS.
        assertEquals(MainActivity::class.java.name, last.component!!.className)
        assertEquals("7", last.getStringExtra("PUSH_EXTRAS"))
        assertEquals("http://example.org/a?b=1", PushUtils.push_jump_url)
        assertEquals("活动", PushUtils.push_title)
    }

    @Test fun openWithoutMainScreenStartsSplash() {
        // No main screen exists in this test, so the landing screen starts the splash screen and
        // passes the type along.
        xiaomi(PushMessageReceiver.ACTION_NOTIFICATION_CLICKED, "type" to "2", "id" to "3", "chapter_name" to "", "jump_url" to "", "module_name" to "")
        Robolectric.buildActivity(HuaweiPushCustomActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, next.component!!.className)
        assertEquals("2", next.getStringExtra("PUSH_EXTRAS"))
    }

    @Test fun xiaomiLinkKeepsItsQueryOnTheLandingScreen() {
        // The raw URL has two query parameters joined by '&', and the stored value must keep both.
        val url = "http://127.0.0.1/act?id=5&from=push"
        xiaomi(PushMessageReceiver.ACTION_NOTIFICATION_CLICKED, "type" to "7", "id" to "", "chapter_name" to "", "jump_url" to url, "module_name" to "活动")
        Robolectric.buildActivity(HuaweiPushCustomActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        assertEquals(url, PushUtils.push_jump_url)
    }

    @Test fun landingScreenFollowsItsNewestLink() {
        mainWithShelf()
        // Data URIs shaped like the ones notifications deliver, with type and id as query
        // parameters.
        val uri = { id: Int -> Uri.parse("xiaomi://com.zalratec.hailiangxs/notification?type=1&id=$id") }
        val c = Robolectric.buildActivity(HuaweiPushCustomActivity::class.java,
            Intent(app, HuaweiPushCustomActivity::class.java).setData(uri(4))).setup()
        // Drains the detail screen started for id 4, so the next check sees only what the new
        // intent starts.
        started()
        // A new intent on the running landing screen must switch to id 7 and open that book's
        // detail.
        c.newIntent(Intent(app, HuaweiPushCustomActivity::class.java).setData(uri(7)))
        assertEquals("7", PushUtils.push_id)
        val detail = started().first()
        assertEquals(7, detail.getIntExtra(BookDetailActivity.BOOK_ID, 0))
    }

    @Test fun huaweiTokenIsStoredAndInitDataFetched() {
        // A token broadcast stores the token and leads to the guest login and the init-data fetch,
        // both of which are waited for below.
        send(Intent(PushReceiver.ACTION_TOKEN).putExtra(PushReceiver.EXTRA_TOKEN, "hw-token-1").putExtra("belongId", "1"))
        assertEquals("hw-token-1", CachePrefs.getHuaweiToken())
        TestSupport.waitUntil(what = "init data") { UserManager.isLogin() && XsApp.getInstance().sysInitBean != null }
    }
}
