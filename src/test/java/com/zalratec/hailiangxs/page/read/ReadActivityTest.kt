/*
 * Drives ReadActivity under Robolectric through both launchers, start2 and startRead, and checks
 * chapter text, navigation, stored progress, dialogs and settings against the StubServer that
 * setUp obtains from TestSupport.server(). The helper start builds each activity from the intent
 * the application last started, so a launch call has to come right before it. Every controller it
 * builds is recorded, and tearDown pauses, stops and destroys them newest first. Expected chapter
 * text is fetched from the server through chapter, so assertions compare the screen with the
 * served JSON. Clicks are followed by idle, which flushes the main looper, and asynchronous loads
 * are polled with TestSupport.waitUntil.
 */
package com.zalratec.hailiangxs.page.read

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.TestSupport
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.bean.ChapterResp
import com.zalratec.hailiangxs.commonViews.readprofit.ReadProfitView
import com.zalratec.hailiangxs.dialog.ReadBackDialog
import com.zalratec.hailiangxs.dialog.RestDialog
import com.zalratec.hailiangxs.manager.BookCacheRecordManager
import com.zalratec.hailiangxs.manager.BookMarkManager
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.manager.FontManager
import com.zalratec.hailiangxs.manager.HistoryManager
import com.zalratec.hailiangxs.manager.ReadPreferences
import com.zalratec.hailiangxs.manager.ReadThemes
import com.zalratec.hailiangxs.page.detail.BookDetailActivity
import com.zalratec.hailiangxs.page.fontsettings.FontSettingsActivity
import com.zalratec.hailiangxs.page.main.MainActivity
import com.zalratec.hailiangxs.page.read.catalog.CatalogDialog
import com.zalratec.hailiangxs.page.read.readmore.ReadMoreDialog
import com.zalratec.hailiangxs.page.read.transcode.ReportWrongDialog
import com.zalratec.hailiangxs.page.readearnings.ReadEarningsAct
import com.zalratec.hailiangxs.page.readflipmodeselect.FlipModeActivity
import com.zalratec.hailiangxs.server.StubServer
import com.zalratec.hailiangxs.service.DownloadFontService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The reader, opened as the shelf and the book-code dialog open it, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ReadActivityTest {
    /**
     * Assigned in setUp before any screen opens; tests query this same object for the shelf, the
     * feedback list and verification codes the app produced.
     */
    private lateinit var server: StubServer
    /**
     * A getter, so each access asks Robolectric for the current test's application instead of
     * keeping one across tests.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Controllers from start, kept in build order so tearDown can walk them in reverse.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before fun setUp() {
        server = TestSupport.server()
        CachePrefs.setUserToken("")
    }

    @After fun tearDown() {
        // Reversed so a screen opened over another, such as a second reader or a settings page, is
        // torn down before the one beneath it. runCatching keeps a controller that is already
        // finished or stopped from aborting the rest.
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    /**
     * Parses the server reply as ChapterResp and unwraps result with !!, so a missing chapter
     * fails here; chapter(1, 2).content is the text expected after one press of next in book 1.
     */
    private fun chapter(bookId: Int, index: Int) =
            Gson().fromJson(TestSupport.http("/api/book/chapter?book_id=$bookId&index=$index", null), ChapterResp::class.java).result!!

    /** A guest login; the app then holds its token. */
    private fun guest(): String {
        // Posts an empty body with no token, reads result.token from the JSON and stores it
        // through CachePrefs.setUserToken before returning it, so later screens and requests act
        // as that user.
        return TestSupport.http("/api/user/login", null, emptyMap())["result"].asJsonObject["token"].asString.also { CachePrefs.setUserToken(it) }
    }

    /**
     * Only book_id and book_name are set; book(7), for example, has id 7 and the name 书7.
     */
    private fun book(id: Int) = Books.Book().apply { book_id = id; book_name = "书$id" }

    /**
     * Runs the tasks already due on the main looper without moving its clock, so UI updates posted
     * by a click are in place before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun click(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        idle()
    }

    private fun <T : Activity> start(cls: Class<T>): T {
        // nextStartedActivity takes the newest started intent off Robolectric's queue, so each
        // launch can be consumed only once and the launch must happen just before this call.
        val c = Robolectric.buildActivity(cls, shadowOf(app).nextStartedActivity).setup()
        controllers += c
        return c.get()
    }

    /** As the shelf opens a book (start2), or the book-code dialog at a chapter (startRead). */
    private fun open(id: Int, chapterId: String? = null): ReadActivity {
        // With no chapter id the book opens the way the shelf opens it; with one, startRead opens
        // it at that chapter, so open(2, "3") starts book 2 at chapter 3.
        if (chapterId == null) ReadActivity.start2(app, book(id), "10004") else ReadActivity.startRead(app, book(id), 100, chapterId)
        val act = start(ReadActivity::class.java)
        // The chapter loads asynchronously; returning before chapterText is filled would hand
        // callers a reader with no text.
        TestSupport.waitUntil(what = "chapter text") { act.chapterText.isNotEmpty() }
        return act
    }

    private fun content(a: Activity) = a.findViewById<TextView>(R.id.tv_read_content).text.toString()

    /**
     * Takes only attached children and casts each to TextView, so it suits lists whose rows are
     * single TextViews and misses rows that are scrolled out of view.
     */
    private fun rows(rv: RecyclerView) = (0 until rv.childCount).map { rv.getChildAt(it) as TextView }

    /**
     * Reads chapter 1, then moves to chapter 2 and checks that history, the last book and the
     * lastAct marker record it. Leaving through the back dialog's cancel clears lastAct, and
     * opening the book again resumes at chapter 2.
     */
    @Test fun readsNextChapterAndReopensWhereLeft() {
        val act = open(1)
        assertEquals(chapter(1, 1).content, content(act))
        click(act, R.id.tv_read_next)
        TestSupport.waitUntil(what = "chapter 2") { act.currentChapter == 2 }
        assertEquals(chapter(1, 2).content, content(act))
        assertEquals(chapter(1, 2).chapter_name, act.findViewById<TextView>(R.id.tv_read_title).text.toString())
        // History keeps the chapter reached, which the reopen at the end of this test depends on.
        assertEquals(2, HistoryManager.getAll().first { it.book_id == 1 }.chapter_id)
        assertEquals(1, CachePrefs.getLastBook()!!.book_id)
        assertEquals("ReadActivity", app.getSharedPreferences("spUtils", Context.MODE_PRIVATE).getString("lastAct", ""))

        // Leaving: the back dialog, then its cancel closes the reader.
        act.onBackPressed()
        val back = ShadowDialog.getLatestDialog() as ReadBackDialog
        back.findViewById<View>(R.id.tvCancel).performClick()
        idle()
        assertTrue(act.isFinishing)
        // The default "x" means a missing key would fail the check, so a pass shows the key is
        // present and set to "".
        assertEquals("", app.getSharedPreferences("spUtils", Context.MODE_PRIVATE).getString("lastAct", "x"))

        // A plain launch without a chapter id has to come back to chapter 2 from the stored
        // progress.
        val again = open(1)
        assertEquals(2, again.currentChapter)
        assertEquals(chapter(1, 2).content, content(again))
    }

    /**
     * A book not on the guest's shelf shows the join-shelf action in the back dialog. Pressing it
     * closes the reader and adds the book on the server under the guest's token.
     */
    @Test fun leavingJoinsTheShelf() {
        val token = guest()
        val act = open(11)
        act.onBackPressed()
        val back = ShadowDialog.getLatestDialog() as ReadBackDialog
        assertEquals("加入书架", back.findViewById<TextView>(R.id.tvSjStatus).text.toString())
        back.findViewById<View>(R.id.tvSjStatus).performClick()
        idle()
        assertTrue(act.isFinishing)
        // The shelf request is asynchronous, so the server is polled and not checked once.
        TestSupport.waitUntil(what = "shelf") { server.shelfOf(token).contains(11) }
    }

    /**
     * Book 2 opened at chapter 3 can go no further forward, and book 3 at chapter 1 can go no
     * further back. Each press only shows a toast, and the current chapter stays where it was.
     */
    @Test fun firstAndLastChapterHaveNoFurther() {
        val act = open(2, "3")
        assertEquals(chapter(2, 3).content, content(act))
        click(act, R.id.tv_read_next)
        assertEquals("已经是最后一章了", ShadowToast.getTextOfLatestToast())
        val first = open(3)
        click(first, R.id.tv_read_prev)
        assertEquals("已经是第一章了", ShadowToast.getTextOfLatestToast())
        assertEquals(1, first.currentChapter)
    }

    @Test fun pagedFlipModeTurnsToNextChapterAtTheEnd() {
        // Stored before open(12) so the setting is already in place when the reader builds its
        // page.
        CachePrefs.setFlipStyle(5)
        val act = open(12)
        val sv = act.findViewById<View>(R.id.sv_read_content)
        // Each tap is a down and an up at the same instant with y fixed at 10, so only x decides
        // which side is touched.
        fun tap(x: Float) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            sv.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), it, x, 10f, 0))
        }
        // A tap at 90% of the width is expected to move from chapter 1 into chapter 2, and a tap
        // at 10% to move back to chapter 1.
        tap(sv.width * 0.9f)
        TestSupport.waitUntil(what = "chapter 2") { act.currentChapter == 2 }
        tap(sv.width * 0.1f)
        TestSupport.waitUntil(what = "chapter 1") { act.currentChapter == 1 }
    }

    /**
     * Rows start in ascending chapter order while the toggle reads 倒序. Tapping the toggle changes
     * the label to 正序, and picking chapter 3's row closes the dialog and loads that chapter.
     */
    @Test fun catalogueSortsAndOpensPickedChapter() {
        val act = open(4)
        click(act, R.id.tv_read_catalog)
        val dialog = ShadowDialog.getLatestDialog() as CatalogDialog
        val rv = dialog.findViewById<RecyclerView>(R.id.rv_catalog)
        assertEquals((1..3).map { chapter(4, it).chapter_name }, rows(rv).map { it.text.toString() })
        assertEquals("倒序", dialog.findViewById<TextView>(R.id.tv_catalog_sort).text.toString())
        dialog.findViewById<View>(R.id.ll_catalog_sort).performClick()
        assertEquals("正序", dialog.findViewById<TextView>(R.id.tv_catalog_sort).text.toString())
        // Found by name and not by position, because the toggle has just changed the row order.
        rows(rv).first { it.text == chapter(4, 3).chapter_name }.performClick()
        TestSupport.waitUntil(what = "chapter 3") { act.currentChapter == 3 }
        assertFalse(dialog.isShowing)
        assertEquals(chapter(4, 3).content, content(act))
    }

    /**
     * Native graphics give real glyph widths from Paint.measureText, which the last assertion
     * relies on.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun downloadsAndSelectsFont() {
        val act = open(5)
        click(act, R.id.tv_read_font)
        val fonts = start(FontSettingsActivity::class.java)
        val rv = fonts.findViewById<RecyclerView>(R.id.rv_font)
        val name = FontManager.getName(FontManager.MIAOWU)
        rows(rv).first { it.text.startsWith(name) }.performClick()
        // Drains started services until the font download turns up, dropping any others, then runs
        // that service by hand, since Robolectric only records started services.
        val intent = generateSequence { shadowOf(app).nextStartedService }.first { it.component!!.className == DownloadFontService::class.java.name }
        Robolectric.buildService(DownloadFontService::class.java, intent).create().startCommand(0, 1)
        TestSupport.waitUntil(what = "font file") { FontManager.isExist(FontManager.MIAOWU) }
        TestSupport.settle(200)
        // Once the file exists, a second tap on the same row selects the font instead of
        // downloading it.
        rows(rv).first { it.text.startsWith(name) }.performClick()
        TestSupport.settle(100)
        assertEquals(FontManager.MIAOWU, CachePrefs.getReadFont())
        assertTrue(rows(rv).first { it.text.startsWith(name) }.text.endsWith("使用中"))
        // Back in the reader, its text takes the served font (a monospaced one: i as wide as W).
        controllers.first().pause().resume()
        val paint = act.findViewById<TextView>(R.id.tv_read_content).paint
        // W and i measure the same, within 0.01, only when a monospaced face is in use.
        assertEquals(paint.measureText("W"), paint.measureText("i"), 0.01f)
    }

    @Test fun moreMenuAndSidePanel() {
        val act = open(6)
        click(act, R.id.tv_read_more)
        val pop = shadowOf(app).latestPopupWindow.contentView
        // The current value is read first, so the toggle check holds whatever state earlier tests
        // left.
        val auto = CachePrefs.isAutoBuy()
        pop.findViewById<View>(R.id.ll_isAutoPay).performClick()
        assertEquals(!auto, CachePrefs.isAutoBuy())
        pop.findViewById<View>(R.id.llBookIntro).performClick()
        assertEquals(BookDetailActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        click(act, R.id.tv_read_side)
        val side = ShadowDialog.getLatestDialog() as ReadMoreDialog
        val rv = side.findViewById<RecyclerView>(R.id.rv_read_more)
        // The side panel fills from the server, so the test waits for at least 10 items before
        // tapping the first row.
        TestSupport.waitUntil(what = "side lists") { rv.adapter!!.itemCount >= 10 }
        rv.getChildAt(0).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals("", app.getSharedPreferences("spUtils", Context.MODE_PRIVATE).getString("lastAct", "x")) // the shelf, not the reader again
    }

    /**
     * A guest token is set first. The first report posts one feedback entry whose content is 章节报错
     * and shows an AlertDialog; a second report inside the window only shows a toast and posts
     * nothing.
     */
    @Test fun reportWrongChapterOncePer30Seconds() {
        guest()
        val act = open(7)
        val before = server.feedback().size
        click(act, R.id.tv_read_report)
        (ShadowDialog.getLatestDialog() as ReportWrongDialog).findViewById<View>(R.id.mFeedbackTv).performClick()
        TestSupport.waitUntil(what = "success alert") { ShadowDialog.getLatestDialog() is android.support.v7.app.AlertDialog }
        assertEquals(before + 1, server.feedback().size)
        assertEquals("章节报错", server.feedback().last()["content"])
        click(act, R.id.tv_read_report)
        (ShadowDialog.getLatestDialog() as ReportWrongDialog).findViewById<View>(R.id.mFeedbackTv).performClick()
        assertEquals("操作太频繁，请稍等再试", ShadowToast.getTextOfLatestToast())
        // Leaves time for any late request to arrive before the feedback count is checked again.
        TestSupport.settle(300)
        assertEquals(before + 1, server.feedback().size)
    }

    @Test fun readingRewardStopsAtTheDayLimit() {
        val tel = "13800001234"
        TestSupport.http("/api/user/code", null, mapOf("tel" to tel, "type" to "1"))
        // Requests a code for the number, reads it back with server.codeFor and logs in with it,
        // so the reader runs as a phone account.
        val token = TestSupport.http("/api/user/login", null, mapOf("account" to tel, "verify_code" to server.codeFor(tel)))["result"].asJsonObject["token"].asString
        CachePrefs.setUserToken(token)
        val act = open(8)
        val profit = act.findViewById<ReadProfitView>(R.id.rpv_read_profit)
        val looper = shadowOf(Looper.getMainLooper())
        fun touch() = act.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // The ring stops at each quarter until the reader is touched; at three quarters the reward is claimed.
        looper.idleFor(Duration.ofSeconds(8))
        repeat(2) { touch(); looper.idleFor(Duration.ofSeconds(6)) }
        TestSupport.waitUntil(what = "reward") { profit.deltaIntegral == 1 }
        // Another client uses up today's claims: the next claim answers 90011 and the ring stops for the session.
        repeat(179) { TestSupport.http("/api/profit/reward", token, emptyMap()) }
        // Five more touch rounds let the ring reach another claim, which the server refuses.
        repeat(5) { touch(); looper.idleFor(Duration.ofSeconds(6)) }
        TestSupport.waitUntil(what = "limit") { XsApp.getInstance().readRewardLimitReached }
        // The refused claim adds nothing to the ring's counter.
        assertEquals(1, profit.deltaIntegral)
    }

    /**
     * Goes through the settings panel (theme, night mode, line spacing, flip mode) and the
     * bookmark button, then checks the cache record the reader left.
     */
    @Test fun settingsBookmarksAndCacheRecord() {
        val act = open(10)
        click(act, R.id.tv_read_settings)
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.ll_read_settings).visibility)
        click(act, R.id.tv_read_theme)
        assertEquals(ReadThemes.THEME_YELLOW, ReadPreferences.getInstance().getReadTheme())
        click(act, R.id.tv_read_night)
        assertTrue(CachePrefs.isNightMode())
        val night = act.findViewById<TextView>(R.id.tv_read_content).currentTextColor
        // In night mode the title, more and next labels take the same colour as the content text.
        assertEquals(listOf(night, night, night), listOf(R.id.tv_read_title, R.id.tv_read_more, R.id.tv_read_next).map { act.findViewById<TextView>(it).currentTextColor })
        click(act, R.id.tv_read_space_up)
        assertEquals(1.0f, CachePrefs.getLineSpaceRatio(), 0.001f)
        click(act, R.id.tv_read_flip)
        val flip = start(FlipModeActivity::class.java)
        // Picking the 上下滚动 row in the flip-mode screen stores flip style 3.
        rows(flip.findViewById(R.id.rv_flip)).first { it.text.startsWith("上下滚动") }.performClick()
        assertEquals(3, CachePrefs.getFlipStyle())

        click(act, R.id.tv_read_mark)
        assertEquals("已添加书签", ShadowToast.getTextOfLatestToast())
        // A second bookmark on the same spot is refused with a toast, so the count stays at 1.
        click(act, R.id.tv_read_mark)
        assertEquals("书签已存在", ShadowToast.getTextOfLatestToast())
        assertEquals(1, BookMarkManager.getBookMarks(10).size)
        assertFalse(BookMarkManager.hasBookMark(10, null))
        // Opening book 10 leaves a cache record with lastIndex 1.
        assertEquals(1, BookCacheRecordManager.getByBookId(10)!!.lastIndex)
    }

    @Test fun closingASecondReaderLeavesTheFirstOpen() {
        val first = open(1)
        // The first reader is paused and stopped as a covered screen would be; closing the second
        // reader must not finish it.
        controllers.last().pause().stop() // covered by the second reader
        val second = open(2)
        second.onBackPressed()
        (ShadowDialog.getLatestDialog() as ReadBackDialog).findViewById<View>(R.id.tvCancel).performClick()
        idle()
        assertTrue(second.isFinishing)
        assertFalse(first.isFinishing)
    }

    @Test fun rewardRingOpensReadingEarnings() {
        val act = open(3)
        click(act, R.id.rpv_read_profit)
        assertEquals(ReadEarningsAct::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test fun restReminderAfterHalfAnHour() {
        open(9)
        // Moves the main looper clock forward by REST_MINUTES, so the reminder set up when the
        // reader opened comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(ReadActivity.REST_MINUTES.toLong()))
        assertTrue(ShadowDialog.getLatestDialog() is RestDialog)
    }
}
