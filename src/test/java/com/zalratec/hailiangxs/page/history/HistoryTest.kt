/*
 * Checks the reading-history page against the local HistoryManager store and the test server's
 * history for the current token. Each test starts from reset preferences and an emptied local
 * store. It then either seeds rows with read or opens a real chapter through the detail and reader
 * screens. The tests cover listing and clearing after a confirmation, the category and status
 * shown for a book opened from its detail page, and restoring rows from the server when the local
 * store is empty. They also check that the empty state's button leads back to the store tab.
 */
package com.zalratec.hailiangxs.page.history

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.TestSupport
import com.zalratec.hailiangxs.bean.History
import com.zalratec.hailiangxs.manager.HistoryManager
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.page.detail.BookDetailActivity
import com.zalratec.hailiangxs.page.main.mine.MineSupport
import com.zalratec.hailiangxs.page.read.ReadActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    @Before fun start() {
        MineSupport.reset()
        // hardDeleteAll removes rows left by earlier tests, because reset only empties the
        // preferences.
        HistoryManager.hardDeleteAll()
    }

    /**
     * Saves one local history row stamped with the current time in seconds. The author name is
     * built from the id, so id 1 gives 作者1.
     */
    private fun read(id: Int, name: String, chapter: String) = HistoryManager.saveOrUpdate(History().apply {
        book_id = id; book_name = name; chapter_name = chapter; author_name = "作者$id"; read_at = System.currentTimeMillis() / 1000
    })

    @Test fun historyListsTheBooksReadAndDeletesAllAfterTheConfirm() {
        read(1, "青石剑歌", "第一章"); read(2, "星港纪元", "第二章")
        val (main, mine) = MineSupport.openMine()
        mine.findViewById<View>(R.id.sivReadHistory).performClick()
        val history = MineSupport.started(main, HistoryActivity::class.java)
        val list = history.findViewById<RecyclerView>(R.id.mHistoryRv)
        TestSupport.waitUntil(what = "rows") { list.adapter!!.itemCount == 2 }
        // This manual layout pass makes view holders exist for the rows read below. Without it,
        // findViewHolderForAdapterPosition can return null.
        list.measure(0, 0); list.layout(0, 0, 720, 2000)
        val names = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_book_title).text.toString() }
        // The names are compared as sets, so the order of the rows is not part of the check.
        assertEquals(setOf("青石剑歌", "星港纪元"), names.toSet())
        // Opening the page is expected to have uploaded both local rows to the server and left
        // nothing that getNew still returns.
        assertEquals(setOf(1, 2), TestSupport.server().historyOf(UserManager.getUserToken()).toSet())
        assertTrue(HistoryManager.getNew().isEmpty())

        (MineSupport.find(history.window.decorView) { it is TextView && it.text == "清空" } as View).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The cleared list is detected by the empty-state container turning visible after the
        // positive button is clicked. Server clearing is waited for on its own below.
        TestSupport.waitUntil(what = "empty state") { history.findViewById<View>(R.id.mNoNetContainer).visibility == View.VISIBLE }
        assertTrue(HistoryManager.getAll().isEmpty())
        TestSupport.waitUntil(what = "server history cleared") { TestSupport.server().historyOf(UserManager.getUserToken()).isEmpty() }
    }

    @Test fun aBookReadFromItsDetailShowsItsCategoryAndStatusInTheHistory() {
        MineSupport.openMine()
        val detail = Robolectric.buildActivity(BookDetailActivity::class.java, Intent().putExtra(BookDetailActivity.BOOK_ID, 1)).setup().get()
        TestSupport.waitUntil(what = "detail") { MineSupport.text(detail, R.id.mDetailNameTv).isNotEmpty() }
        detail.findViewById<View>(R.id.mReadTv).performClick()
        val reader = MineSupport.started(detail, ReadActivity::class.java)
        TestSupport.waitUntil(what = "chapter") { reader.chapterText.isNotEmpty() }
        // A new HistoryActivity is built directly, not through the mine tab. Its single row comes
        // from the reader having opened book 1.
        val list = Robolectric.buildActivity(HistoryActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.mHistoryRv)
        TestSupport.waitUntil(what = "row") { list.adapter!!.itemCount == 1 }
        list.measure(0, 0); list.layout(0, 0, 720, 2000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("玄幻" to "完结", MineSupport.text(row, R.id.tv_book_cate_name) to MineSupport.text(row, R.id.tv_book_status))
    }

    @Test fun anEmptyLocalHistoryGetsTheServersRowsBack() {
        read(3, "雾岛来信", "第三章")
        MineSupport.openMine()
        Robolectric.buildActivity(HistoryActivity::class.java).setup()
        // The first build uploads the local row. Waiting until the server holds exactly book 3
        // makes sure the later restore has something to return.
        TestSupport.waitUntil(what = "sent") { TestSupport.server().historyOf(UserManager.getUserToken()) == listOf(3) }
        HistoryManager.hardDeleteAll()
        val history = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        TestSupport.waitUntil(what = "server rows") { history.findViewById<RecyclerView>(R.id.mHistoryRv).adapter!!.itemCount == 1 }
        assertEquals("雾岛来信", HistoryManager.getAll().single().book_name)
        // The empty-state container stays hidden because the restored row fills the list.
        assertEquals(View.GONE, history.findViewById<View>(R.id.mNoNetContainer).visibility)
    }

    @Test fun emptyHistoryButtonGoesToTheStoreTab() {
        val (main, _) = MineSupport.openMine()
        val history = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        TestSupport.waitUntil(what = "empty state") { history.findViewById<View>(R.id.mNoNetContainer).visibility == View.VISIBLE }
        // The tip text is the one the empty history is expected to show.
        assertEquals("您还没有看过书籍", MineSupport.text(history, R.id.tvTips))
        // The empty-state button finishes the history page and switches the main screen to the
        // store page, which is compared by its simple class name.
        history.findViewById<View>(R.id.tvbutton).performClick()
        assertTrue(history.isFinishing)
        assertEquals("ShuChengView", main.getCurrentPage()!!.javaClass.simpleName)
    }
}
