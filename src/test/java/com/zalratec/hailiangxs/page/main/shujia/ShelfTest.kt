/*
 * Robolectric tests for the bookshelf tab of MainActivity. Each test clears the three
 * PrefsProvider stores. Most then call guestWith, which logs in a new guest over HTTP, syncs a
 * server shelf and hands the login to UserManager. start then builds the activity and waits until
 * the adapter shows those book ids in order, followed by a 0. Helpers read rows from
 * ShuJiaAdapter, pick items in the edit-menu popup and take started intents from the activity
 * shadow. tearDown runs the controller through pause, stop and destroy when an activity was built.
 * Exposure tests compare AdEventTracker events added after a mark with the grid positions in view.
 */
package com.zalratec.hailiangxs.page.main.shujia

import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.TestSupport
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.bean.LoginInOrOutEvent
import com.zalratec.hailiangxs.bean.LoginResp
import com.zalratec.hailiangxs.bean.RewardVideoEvent
import com.zalratec.hailiangxs.bean.UpdateShuJiaEvent
import com.zalratec.hailiangxs.dialog.ShuJiaCommendDialog
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.manager.ReadConfig
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.page.bookshelfedit.BookShelfEditActivity
import com.zalratec.hailiangxs.page.main.MainActivity
import com.zalratec.hailiangxs.page.read.ReadActivity
import com.zalratec.hailiangxs.page.search.SearchActivity
import com.zalratec.hailiangxs.page.website.WebsiteActivity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.zalratec.hailiangxs.utils.AdEventTracker
import com.zalratec.hailiangxs.utils.PrefsProvider
import org.junit.Before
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
class ShelfTest {
    @Before
    fun freshPrefs() = PrefsProvider.run { listOf(defaultPrefs, secondaryPrefs, mainCache) }.forEach { it.prefs.edit().clear().commit() }

    /**
     * The server starts when the test instance is created, which is before the Before method runs.
     */
    private val server = TestSupport.server()
    /**
     * Stays null in a test that never calls start, so tearDown then does nothing.
     */
    private var controller: ActivityController<MainActivity>? = null
    private lateinit var main: MainActivity

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
    }

    /** A returning guest whose server shelf holds [ids] (in this order). */
    private fun guestWith(vararg ids: Int): String {
        // A login with no token and an empty body returns a new guest account.
        val login = Gson().fromJson(TestSupport.http("/api/user/login", null, emptyMap()), LoginResp::class.java).result!!
        // The ids go out as a bracketed list: for example (4, 5) becomes "[4,5]", and no ids gives
        // "[]".
        TestSupport.http("/api/shelf/sync", login.token, mapOf("book_ids" to ids.joinToString(",", "[", "]")))
        UserManager.userLogin(login)
        return login.token!!
    }

    private fun start(vararg ids: Int) {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller!!.get()
        // The 0 is the add cell at the end of the shelf, so start(4, 5) waits for [4, 5, 0].
        TestSupport.waitUntil(what = "shelf $ids") { bookIds() == ids.toList() + 0 }
    }

    private fun rv() = main.findViewById<RecyclerView>(R.id.rvShuJia)
    private fun rows() = (rv().adapter as ShuJiaAdapter).data
    private fun bookIds() = rows().mapNotNull { it.book?.book_id }
    private fun click(id: Int) = main.findViewById<View>(id).performClick()

    private fun row(name: String): View {
        // Idling the main looper first lets pending layout passes attach the rows. Only attached
        // children are searched, so an off-screen row is reported as missing.
        shadowOf(main.mainLooper).idle()
        for (i in 0 until rv().childCount) {
            val child = rv().getChildAt(i)
            if (child.findViewById<TextView>(R.id.tvShelfName)?.text?.toString() == name) return child
        }
        throw AssertionError("no row $name")
    }

    private fun menu(item: Int) {
        click(R.id.tvEditBook)
        // The menu is a popup window, so the latest popup the app showed is taken and the item
        // with the given id is clicked in it.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(item).performClick()
        shadowOf(main.mainLooper).idle()
    }

    /**
     * Each call takes the next started intent, so repeated calls check activities in the order
     * they were started.
     */
    private fun started() = shadowOf(main).nextStartedActivity.component!!.className

    @Test
    fun serverShelfShowsInListAndGridModeAndOpensTheReader() {
        guestWith(4, 5)
        start(4, 5)
        // In list mode every book row has type 0; after switching mode the prefs hold "grid" and
        // every book row has type 1.
        assertTrue(rows().filter { it.book != null }.all { it.type == 0 })
        assertEquals(View.GONE, main.findViewById<View>(R.id.netErrorLayout).visibility)
        menu(R.id.ll_shelfmode)
        assertEquals("grid", CachePrefs.getShelfMode())
        assertTrue(rows().filter { it.book != null }.all { it.type == 1 })
        row("我的咖啡店").performClick()
        assertEquals(ReadActivity::class.java.name, started())
        menu(R.id.ll_shelfmanage)
        assertEquals(BookShelfEditActivity::class.java.name, started())
    }

    @Test
    fun loginChangeReloadsTheServerShelfKeepingNewMarks() {
        val token = guestWith(1)
        start(1)
        // The mark is set on the in-memory shelf before the reload, to check that the reload keeps
        // it.
        XsApp.getInstance().shuJiaList[0].has_new = 1
        // Book 6 is joined on the server directly, so only a reload can bring it in, and it then
        // comes first: [6, 1, 0].
        TestSupport.http("/api/shelf/join", token, mapOf("book_id" to "6"))
        EventBus.getDefault().post(LoginInOrOutEvent(true))
        TestSupport.waitUntil(what = "server shelf") { bookIds() == listOf(6, 1, 0) }
        assertEquals(1, XsApp.getInstance().shuJiaList.first { it.book_id == 1 }.has_new)
        // The reloaded order is also written to the cached shelf.
        assertEquals(listOf(6, 1), CachePrefs.getShujiaBooks()!!.map { it.book_id })
    }

    @Test
    fun emptyShelfHeaderAndMarquee() {
        // A guest with an empty server shelf.
        guestWith()
        start()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.netErrorLayout).visibility)
        assertEquals("您的书架空空如也~~", main.findViewById<TextView>(R.id.tvTips).text.toString())
        click(R.id.tvbutton)
        assertEquals(SearchActivity::class.java.name, started())
        click(R.id.ivSeachWord)
        assertEquals(SearchActivity::class.java.name, started())
        menu(R.id.ll_shelfmanage)
        // With no books, shelf management shows a toast instead of opening the edit screen.
        assertEquals("书架中暂时没有加入书籍", ShadowToast.getTextOfLatestToast())
        TestSupport.waitUntil(what = "sign state") { main.findViewById<TextView>(R.id.tvSign).text.toString() == "立即签到" }
        click(R.id.tvSign)
        assertEquals(WebsiteActivity::class.java.name, started())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ivBanner).visibility)
        click(R.id.ivBanner)
        val link = shadowOf(main).nextStartedActivity
        // The banner opens an ACTION_VIEW intent with the URL of the first banner_info2 entry in
        // the init data.
        assertEquals(Intent.ACTION_VIEW to XsApp.getInstance().sysInitBean!!.banner_info2!![0].banner_url, link.action to link.dataString)
        EventBus.getDefault().post(RewardVideoEvent(true))
        // A successful reward video sets the ad container's height to 0.
        assertEquals(0, main.findViewById<View>(R.id.flBannerContainer).layoutParams.height)
        val marquee = main.findViewById<ViewGroup>(R.id.marqueeView)
        TestSupport.waitUntil(what = "marquee") { marquee.childCount > 0 }
        marquee.getChildAt(0).performClick()
        assertEquals(ReadActivity::class.java.name, started())
    }

    @Test
    fun recommendedRowOpensThePopupClosedOnlyByItsButton() {
        start(9) // a new reader: the server put its recommendation on the shelf, and the shelf shows its popup
        // The recommended book the server placed on the shelf is the first row, with type 5.
        assertEquals(5, rows()[0].type)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is ShuJiaCommendDialog && dialog.isShowing)
        assertEquals("晚风与你", dialog.findViewById<TextView>(R.id.tvBookName).text.toString())
        // Touching outside does not close the popup; only mCloseBtn does.
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside)
        dialog.findViewById<View>(R.id.mCloseBtn).performClick()
        assertFalse(dialog.isShowing)
        EventBus.getDefault().post(UpdateShuJiaEvent()) // the shelf reloads
        // After the popup is closed, a shelf reload must not show it again: the shown dialogs
        // still hold only this one.
        assertEquals("not again in this run", listOf(dialog), ShadowDialog.getShownDialogs())
        row("晚风与你").performClick()
        val read = shadowOf(main).nextStartedActivity
        // The row hands the reader the whole Book as a serializable extra.
        assertEquals(ReadActivity::class.java.name to 9, read.component!!.className to (read.getSerializableExtra("book") as Books.Book).book_id)
    }

    @Test
    fun draggingTheShelfReportsTheBooksItBringsIntoView() {
        // Twelve books make the grid taller than the window, so a drag brings new rows into view.
        val ids = (1..12).toList().toIntArray()
        guestWith(*ids)
        start(*ids)
        val mark = AdEventTracker.events.size
        // x = 100f keeps the touch inside the grid, and -5600f drags far toward the end.
        TestSupport.drag(rv(), 0f, -5600f, x = 100f)
        val lm = rv().layoutManager as GridLayoutManager
        val shown = (lm.findFirstVisibleItemPosition()..lm.findLastVisibleItemPosition()).map { rows()[it].book?.book_id ?: 0 }
        val reported = AdEventTracker.events.drop(mark).filter { it["type"] == 3 }.flatMap { "${it["book_id"]}".split(",") }
        assertEquals(shown.filter { it > 0 }.map { "$it" }, reported) // ads and the trailing add cell are no books
    }

    @Test
    fun aDragReportsTheLastBookInViewToo() {
        // The mark is taken before the shelf loads, so reports made during the first layout count
        // as well.
        val mark = AdEventTracker.events.size
        val ids = (1..12).toList().toIntArray()
        guestWith(*ids)
        start(*ids)
        TestSupport.drag(rv(), 0f, -300f, x = 100f)
        // The last row in view after a short drag must be a book row; the !! throws if it is an ad
        // or the add cell.
        val last = rows()[(rv().layoutManager as GridLayoutManager).findLastVisibleItemPosition()].book!!.book_id
        assertTrue(AdEventTracker.events.drop(mark).any { it["type"] == 3 && "${it["book_id"]}".split(",").contains("$last") })
    }

    @Test
    fun ratePromptAfterAnHourOfReadingUntilPutOff() {
        // 61 minutes is over the hour, so the rate prompt shows on the first visit to the shelf.
        ReadConfig.addReadMinutes(61)
        guestWith()
        start()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is PraiseDialog)
        // viewLeft puts the prompt off and stores a time under RECORD_WEEK.
        dialog.findViewById<View>(R.id.viewLeft).performClick()
        assertTrue(SPUtils.getInstance().getLong(PraiseDialog.RECORD_WEEK, 0) > 0)
        // Leaving the shelf tab and coming back would be the moment the prompt shows again. The
        // latest dialog must still be the dismissed one.
        click(R.id.mMineTabView)
        click(R.id.mShuJiaTabView)
        assertTrue("not again within a week", ShadowDialog.getLatestDialog() === dialog && !dialog.isShowing)
    }
}
