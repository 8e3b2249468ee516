/*
 * Opens SearchActivity from a plain Activity through SearchActivity.start and drives its home
 * list, typed suggestions and results against the test server, with search history cleared first.
 * Rows are found by the text they hold: texts walks a row's view tree, and row picks the first
 * attached row containing a given string. type sets the search field and flushes the main looper
 * so text-change handling has run. confirm presses the positive button of the newest framework
 * AlertDialog.
 */
package com.zalratec.hailiangxs.page.search

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.TestSupport
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.page.detail.BookDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Search home, suggestions and results, through the real screen against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    private lateinit var act: SearchActivity

    @Before fun setUp() {
        TestSupport.server()
        CachePrefs.clearSearchHistory()
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        SearchActivity.start(from)
        // Built from the intent SearchActivity.start issued, so whatever that intent carries is in
        // place.
        act = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
    }

    /**
     * Depth first, parents before children; an EditText counts, since it is a TextView.
     */
    private fun texts(v: View): List<CharSequence> = when (v) {
        is TextView -> listOf(v.text)
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Only attached children, so rows scrolled out of view are not found.
     */
    private fun rows(id: Int) = act.findViewById<RecyclerView>(id).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
    private fun row(id: Int, text: String) = rows(id).first { r -> texts(r).any { it.toString() == text } }
    private fun home() = rows(R.id.mSearchHomeRv)
    private fun results() = rows(R.id.mSearchResultRv)
    /**
     * Read straight from CachePrefs, newest first, which the order assertions rely on.
     */
    private fun history() = CachePrefs.getSearchHistory()
    private fun type(text: String) {
        act.findViewById<EditText>(R.id.mSearchEt).setText(text)
        shadowOf(Looper.getMainLooper()).idle()
    }
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The home list holds a title row plus eight hot words, nine rows in all. Tapping the first
     * word opens the book detail and stores the word in history; after idle it shows again as a
     * history row.
     */
    @Test fun hotWordsOpenTheirBookAndEnterTheHistory() {
        TestSupport.waitUntil(what = "hot words") { home().size == 9 }
        assertEquals("热门搜索", texts(home()[0])[0].toString())
        val first = home()[1]
        assertEquals("1", first.findViewById<TextView>(R.id.tv_heat).text.toString())
        val word = first.findViewById<TextView>(R.id.tv_search).text.toString()
        first.performClick()
        val next = shadowOf(act).nextStartedActivity
        assertEquals(BookDetailActivity::class.java.name, next.component!!.className)
        assertEquals(listOf(word), history())
        shadowOf(Looper.getMainLooper()).idle()
        // A history row is told from a hot-word row by having an ivArrow.
        assertTrue(home().any { texts(it).contains(word) && it.findViewById<View?>(R.id.ivArrow) != null })
    }

    @Test fun hotTitleShowsItsRefreshIcon() {
        TestSupport.waitUntil(what = "hot words") { home().size == 9 }
        assertEquals(View.VISIBLE, home()[0].findViewById<View>(R.id.iv_search_item_title).visibility)
        assertEquals("换一换", home()[0].findViewById<TextView>(R.id.tv_search_item_action).text.toString())
    }

    @Test fun historyRowsSearchFillRemoveAndClear() {
        // Calls search directly; history lists the newest first, so 星港 leads.
        for (w in listOf("晚风", "南山客", "星港")) act.search(w, 0)
        TestSupport.settle(300)
        assertEquals(listOf("星港", "南山客", "晚风"), history())
        // Clearing the field brings back the home list with its history rows.
        type("")
        // The arrow only fills the field with the word; it does not search.
        row(R.id.mSearchHomeRv, "晚风").findViewById<View>(R.id.ivArrow).performClick()
        assertEquals("晚风", act.findViewById<EditText>(R.id.mSearchEt).text.toString())
        type("")
        // Tapping a history row searches for it and moves it to the front of the history.
        row(R.id.mSearchHomeRv, "南山客").performClick()
        TestSupport.waitUntil(what = "results") { results().any { texts(it).any { t -> t.toString() == "青石剑歌" } } }
        assertEquals("南山客", history()[0])
        type("")
        // A long press asks to delete that word, and confirming removes only it.
        row(R.id.mSearchHomeRv, "晚风").performLongClick()
        confirm()
        assertEquals(listOf("南山客", "星港"), history())
        // The history title's icon asks to clear all; after confirming, the history is empty and
        // its title row is gone.
        row(R.id.mSearchHomeRv, "历史记录").findViewById<View>(R.id.iv_search_item_title).performClick()
        confirm()
        assertEquals(emptyList<String>(), history())
        assertTrue(home().none { texts(it).contains("历史记录") })
    }

    @Test fun typingSuggestsTitlesWithTheWordColouredAndAuthorsSearchByAuthor() {
        // Typing 青石 suggests titles with the typed word coloured by one span over characters 0 to
        // 2.
        type("青石")
        TestSupport.waitUntil(what = "suggestions") { results().isNotEmpty() }
        val title = row(R.id.mSearchResultRv, "青石剑歌").findViewById<TextView>(R.id.tv_auto_complete).text as Spanned
        val span = title.getSpans(0, title.length, ForegroundColorSpan::class.java).single()
        assertEquals(0 to 2, title.getSpanStart(span) to title.getSpanEnd(span))
        row(R.id.mSearchResultRv, "青石剑歌").performClick()
        assertEquals(BookDetailActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        assertEquals(listOf("青石剑歌"), history())

        // Typing 林 suggests an author; picking the author searches by author, so every book row
        // shows 林小鹿.
        type("林")
        TestSupport.waitUntil(what = "author suggestion") { results().any { texts(it).any { t -> t.toString() == "林小鹿" } } }
        row(R.id.mSearchResultRv, "林小鹿").performClick()
        TestSupport.waitUntil(what = "author's books") { results().any { texts(it).any { t -> t.toString() == "同桌的日记本" } } }
        // Rows without tv_book_author, such as an ad row, are dropped by listOfNotNull.
        assertEquals(listOf("林小鹿"), results().flatMap { r -> listOfNotNull(r.findViewById<TextView?>(R.id.tv_book_author)?.text?.toString()) })
    }

    @Test fun resultsShowBooksAndAnAdRowAndTheEmptyState() {
        // Searching with an empty field keeps the home list and records nothing.
        act.findViewById<View>(R.id.mSearchTv).performClick()
        TestSupport.settle(300)
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.mSearchHomeRv).visibility)
        assertEquals(emptyList<String>(), history())

        type("的")
        act.findViewById<View>(R.id.mSearchTv).performClick()
        TestSupport.waitUntil(what = "results") { results().any { it.findViewById<View?>(R.id.tv_book_title) != null } }
        val books = results().filter { it.findViewById<View?>(R.id.tv_book_title) != null }
        assertEquals(3, books.size)
        // The fourth result is the ad row, whether it contains flAdContainer or is that view
        // itself.
        assertTrue(results()[3].findViewById<View?>(R.id.flAdContainer) != null || results()[3].id == R.id.flAdContainer)
        books[0].performClick()
        assertEquals(BookDetailActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        assertEquals("的", history()[0])

        // A word with no matches shows the empty view with its no-data text.
        type("没有这本书")
        act.findViewById<View>(R.id.mSearchTv).performClick()
        TestSupport.waitUntil(what = "empty state") { act.findViewById<View>(R.id.mSearchEmptyView).visibility == View.VISIBLE }
        assertEquals("没有找到相关书籍", act.findViewById<TextView>(R.id.tv_no_data).text.toString())
    }

    /**
     * Twenty-two saves keep only the twenty newest, 词22 down to 词3. Saving 词5 again moves it to
     * the front without a repeat, giving 词5, 词22, 词21 first, with 词1 and 词2 gone.
     */
    @Test fun historyKeepsTheTwentyNewestWithoutRepeats() {
        for (i in 1..22) act.saveHistory("词$i")
        act.saveHistory("词5")
        shadowOf(Looper.getMainLooper()).idle()
        val shown = home().mapNotNull { it.findViewById<TextView?>(R.id.tvWord)?.text?.toString() }
        assertEquals(20, shown.size)
        assertEquals(listOf("词5", "词22", "词21"), shown.take(3))
        assertTrue("词1" !in shown && "词2" !in shown && shown.count { it == "词5" } == 1)
    }
}
