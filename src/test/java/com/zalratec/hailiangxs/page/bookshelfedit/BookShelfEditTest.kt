/*
 * Runs BookShelfEditActivity against the StubServer, starting each test from cleared preferences.
 * guestWithTwoBooks logs a guest in through BookApi and empties the server shelf. It then joins
 * books 8 and 7 and puts their details into XsApp.books, sorted so book 7 comes first. The test
 * checks the select-all and select-none labels, and that delete does nothing with no selection.
 * Confirming the delete of the first row must then remove book 7 from the server, XsApp.books, the
 * CachePrefs shelf copy and the adapter. ShelfWatch, registered on the default EventBus, counts
 * the UpdateShuJiaEvent posts along the way.
 */
package com.zalratec.hailiangxs.page.bookshelfedit

import android.app.AlertDialog
import android.content.DialogInterface
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.TestSupport
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.BaseBean
import com.zalratec.hailiangxs.bean.BookResp
import com.zalratec.hailiangxs.bean.LoginResp
import com.zalratec.hailiangxs.bean.UpdateShuJiaEvent
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.utils.PrefsProvider
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class BookShelfEditTest {
    private val server = TestSupport.server()

    /**
     * commit() writes synchronously, so no token or cached shelf from an earlier test is visible
     * when the test body starts.
     */
    @Before
    fun freshPrefs() = PrefsProvider.run { listOf(defaultPrefs, secondaryPrefs, mainCache) }.forEach { it.prefs.edit().clear().commit() }

    /**
     * Counts UpdateShuJiaEvent posts only while registered on the default EventBus.
     */
    class ShelfWatch {
        var changes = 0
        @Subscribe fun on(e: UpdateShuJiaEvent) { changes++ }
    }

    /** A guest who added books 7 and 8 (through the server, as the detail page does). */
    private fun guestWithTwoBooks(): String {
        // The login answer arrives asynchronously, so the waitUntil below idles the main looper
        // until onSuccess has stored the user.
        BookApi.getInstance().login(HashMap()).subscribe(object : ResponseSubscriber<LoginResp>() {
            override fun onSuccess(t: LoginResp?) = UserManager.userLogin(t?.result)
        })
        TestSupport.waitUntil(what = "guest login") { UserManager.isLogin() }
        // An empty "[]" id list clears the server shelf for this token.
        TestSupport.http("/api/shelf/sync", CachePrefs.getUserToken(), mapOf("book_ids" to "[]")) // without the server's recommendation
        for (id in listOf(8, 7)) {
            // The join and the detail request run concurrently. The loop waits only for the detail
            // to reach XsApp.books, and the join's effect is waited for separately in the test.
            BookApi.getInstance().joinBookshelf(id).subscribe(ResponseSubscriber<BaseBean>())
            BookApi.getInstance().getNovelDetail(id).subscribe(object : ResponseSubscriber<BookResp>() {
                override fun onSuccess(t: BookResp?) { XsApp.getInstance().books.add(t!!.result!!) }
            })
            TestSupport.waitUntil(what = "book $id") { XsApp.getInstance().books.any { it.book_id == id } }
        }
        // Ascending order makes the list [7, 8], so the first row of the edit list is book 7.
        XsApp.getInstance().books.sortBy { it.book_id }
        return CachePrefs.getUserToken()
    }

    @Test
    fun selectAllNoneThenDeleteOneAfterConfirming() {
        val token = guestWithTwoBooks()
        // The joins were fired without waiting, so the server shelf may not hold both books until
        // now.
        TestSupport.waitUntil(what = "server shelf") { server.shelfOf(token).size == 2 }
        val watch = ShelfWatch()
        EventBus.getDefault().register(watch)
        val edit = Robolectric.buildActivity(BookShelfEditActivity::class.java).setup().get()
        val list = edit.findViewById<RecyclerView>(R.id.rvEdit)
        val sel = edit.findViewById<TextView>(R.id.tv_sel)
        val del = edit.findViewById<TextView>(R.id.tv_del)
        assertEquals(2, list.adapter!!.itemCount)
        sel.performClick()
        // Comparing pairs checks both labels in one assertion: after select-all the delete label
        // counts 2 and the select label switches.
        assertEquals("删除(2)" to "取消", del.text.toString() to sel.text.toString())
        sel.performClick()
        // A second click deselects everything, bringing the count back to 0 and restoring the
        // select-all label.
        assertEquals("删除(0)" to "全选", del.text.toString() to sel.text.toString())
        del.performClick()
        // No AlertDialog at all has been shown at this point, so the latest one is null.
        assertEquals("nothing selected: no dialog", null, ShadowAlertDialog.getLatestAlertDialog())
        // Runs any work still queued on the main looper before a row is clicked.
        shadowOf(edit.mainLooper).idle()
        // Child 0 is book 7 because of the sort in guestWithTwoBooks.
        list.getChildAt(0).performClick()
        assertEquals("删除(1)", del.text.toString())
        del.performClick()
        val confirm = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After the positive button is clicked, the server shelf must shrink to exactly [8].
        TestSupport.waitUntil(what = "server shelf loses book 7") { server.shelfOf(token) == listOf(8) }
        TestSupport.waitUntil(what = "app shelf") { XsApp.getInstance().books.map { it.book_id } == listOf(8) }
        // The cached shelf copy in CachePrefs must match the server and XsApp.books.
        assertEquals(listOf(8), CachePrefs.getShujiaBooks()!!.map { it.book_id })
        assertEquals(1, list.adapter!!.itemCount)
        assertTrue(watch.changes > 0)
        // Unregistering keeps this watcher from counting events in later tests; it is skipped if
        // an assertion above fails.
        EventBus.getDefault().unregister(watch)
    }
}
