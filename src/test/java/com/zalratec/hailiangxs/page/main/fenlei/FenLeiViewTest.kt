/*
 * Tests the category tab of MainActivity: the gender switch, the title list, book-list paging, the
 * offline cache and the feed ads mixed into the book rows. Each test starts the test server,
 * remembers the xs.server.url system property and sets the category gender to -1 in CachePrefs.
 * Pointing the property at base/offline makes later requests fail, and online restores it after
 * each test. openCategory builds a fresh MainActivity, switches to the category tab and waits for
 * the first books, so every check runs on loaded data.
 */
package com.zalratec.hailiangxs.page.main.fenlei

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tencent.bugly.crashreport.CrashReport
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.TestSupport
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.bean.AdInfoResp
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.bean.CateRankResp
import com.zalratec.hailiangxs.manager.AdManager
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.page.detail.BookDetailActivity
import com.zalratec.hailiangxs.page.main.MainActivity
import com.zalratec.hailiangxs.page.main.MultiBooksAdapter
import com.zalratec.hailiangxs.page.search.SearchActivity
import com.zalratec.hailiangxs.utils.AdEventTracker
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

@RunWith(RobolectricTestRunner::class)
class FenLeiViewTest {
    private lateinit var base: String

    /**
     * TestSupport.server() runs first, so the property already holds the server URL when it is
     * read into base.
     */
    @Before fun start() { TestSupport.server(); base = System.getProperty("xs.server.url")!!; CachePrefs.setCateSex(-1) }

    @After fun online() { System.setProperty("xs.server.url", base) }

    private fun openCategory(): Pair<Activity, FenLeiView> {
        val act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        act.findViewById<View>(R.id.mFenLeiTabView).performClick()
        // The page is found by a depth-first walk of the decor view. The walk checks a view before
        // its children and returns the first match, or null.
        val page = find(act.window.decorView) { it is FenLeiView } as FenLeiView
        TestSupport.waitUntil(what = "category books") { books(page).data.isNotEmpty() }
        return act to page
    }

    private fun find(v: View, match: (View) -> Boolean): View? {
        if (match(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), match)?.let { return it }
        return null
    }

    private fun books(page: FenLeiView) = page.findViewById<RecyclerView>(R.id.rvZone).adapter as MultiBooksAdapter

    /**
     * The titles are returned in the order the title adapter holds them.
     */
    private fun titles(page: FenLeiView) = (page.findViewById<RecyclerView>(R.id.mTitleRcView).adapter as FenLeiView.TitleAdapter)
        .data.map { it.type_name }

    /**
     * This is the colour that marks the chosen gender's label.
     */
    private fun primary(page: FenLeiView) = page.resources.getColor(R.color.colorPrimary)

    @Test fun categoryStartsOnBoysSwitchesGenderAndOpensBooks() {
        val (act, page) = openCategory()
        assertEquals(listOf("玄幻", "都市", "科幻"), titles(page))
        assertEquals(primary(page), page.findViewById<TextView>(R.id.tvBoy).currentTextColor)
        // The book list shows only books of the first title's category.
        assertTrue(books(page).data.all { it.book!!.category_name == "玄幻" })
        TestSupport.waitUntil(what = "exposure report") { AdEventTracker.events.any { it["type"] == 3 && it["source"] == "cate_101" } }
        page.findViewById<View>(R.id.layoutGirl).performClick()
        // The wait lasts until both the first title and every book have switched to the girls'
        // category.
        TestSupport.waitUntil(what = "girl titles") { titles(page).firstOrNull() == "古言" && books(page).data.all { it.book?.category_name == "古言" } }
        assertEquals(primary(page), page.findViewById<TextView>(R.id.tvGirl).currentTextColor)
        // Calls the adapter's item-click listener for row 0 directly instead of clicking a row
        // view.
        books(page).onItemClickListener.onItemClick(books(page), page, 0)
        assertEquals(BookDetailActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        (find(page) { it is com.zalratec.hailiangxs.commonViews.TitleView && it.id == R.id.titleBar } as ViewGroup).getChildAt(3).performClick()
        assertEquals(SearchActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
    }

    @Test fun pagingEndsWithTheFooterAndOfflineShowsTheCache() {
        val (_, page) = openCategory()
        val refresh = page.findViewById<SmartRefreshLayout>(R.id.mZoneRll)
        val count = books(page).data.size
        // autoLoadMore returns true when a load starts. The settled load adds no books, so the
        // first page was the only one.
        assertTrue(refresh.autoLoadMore())
        TestSupport.settle()
        assertEquals(count, books(page).data.size)
        // The single extra adapter item is the end-of-list footer.
        assertEquals("the end-of-list footer", count + 1, books(page).itemCount)
        assertFalse("no more pages", refresh.autoLoadMore())
        // With requests failing, a newly opened category page still shows the same titles and book
        // count, which can only come from the cache.
        System.setProperty("xs.server.url", "$base/offline")
        val (_, offline) = openCategory()
        assertEquals(listOf("玄幻", "都市", "科幻"), titles(offline))
        assertEquals(count, books(offline).data.size)
    }

    @Test fun aFailedLaterPageAddsNoBooks() {
        val (_, page) = openCategory()
        val count = books(page).data.size
        // From here on requests fail, so the next page adds nothing and the book count stays the
        // same.
        System.setProperty("xs.server.url", "$base/offline")
        assertTrue(page.findViewById<SmartRefreshLayout>(R.id.mZoneRll).autoLoadMore())
        TestSupport.settle()
        assertEquals(count, books(page).data.size)
    }

    @Test fun anEmptyCategoryListDoesNotCrash() {
        val (_, page) = openCategory()
        // Caches an empty category result with the arguments 0 and 1, then makes requests fail.
        // The CrashReport.CRASHES size before and after the switch to girls shows that no crash
        // was recorded.
        CachePrefs.setCateRank(Gson().fromJson("""{"code":10000,"result":[]}""", CateRankResp::class.java), 0, 1)
        System.setProperty("xs.server.url", "$base/offline")
        val crashes = CrashReport.CRASHES.size
        page.findViewById<View>(R.id.layoutGirl).performClick()
        TestSupport.settle()
        assertEquals(crashes, CrashReport.CRASHES.size)
    }

    @Test fun aFeedAdFollowsEveryFifthBookAndReportsOnce() {
        val (act, page) = openCategory()
        // An ad under the key pos_7 is placed in the app's cache before the rank feed ad is
        // preloaded.
        XsApp.getInstance().adCache = hashMapOf("pos_7" to AdInfoResp.AdBean())
        AdManager.instance.preLoadRankFeed(act)
        TestSupport.settle()
        val twelve = (1..12).map { Books.Book().apply { book_id = it } }
        val rows = page.buildMultiEntities(twelve)
        // With ads after every fifth book, 12 books give 14 rows. Books 1–5 sit at indices 0–4, an
        // ad at 5, books 6–10 at 6–10, an ad at 11, and books 11–12 at 12–13 with no third ad.
        assertEquals(listOf(5, 11), rows.indices.filter { rows[it].itemType == 2 })
        assertTrue(rows.filter { it.itemType == 2 }.all { it.adType == 7 && it.ad != null })
        val shows = AdEventTracker.events.count { it["type"] == 2 && it["position"] == 7 }
        books(page).replaceData(rows)
        TestSupport.settle()
        books(page).notifyDataSetChanged()
        TestSupport.settle()
        // Binding again through notifyDataSetChanged must not add reports, so the two ad rows
        // yield exactly two events of type 2 for position 7.
        assertEquals("one show report per ad", shows + 2, AdEventTracker.events.count { it["type"] == 2 && it["position"] == 7 })
        val list = page.findViewById<RecyclerView>(R.id.rvZone)
        val clicks = AdEventTracker.events.count { it["type"] == 3 && it["position"] == 7 }
        list.findViewHolderForAdapterPosition(5)!!.itemView.findViewById<View>(R.id.adContainer).performClick()
        list.findViewHolderForAdapterPosition(5)!!.itemView.findViewById<View>(R.id.adContainer).performClick()
        // Two clicks on the same ad row add only one event of type 3 for position 7.
        assertEquals(clicks + 1, AdEventTracker.events.count { it["type"] == 3 && it["position"] == 7 })
    }
}
