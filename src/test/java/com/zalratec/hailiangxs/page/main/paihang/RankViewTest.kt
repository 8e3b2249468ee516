/*
 * Robolectric tests for the rank tab of the main screen, run against the TestSupport server with
 * category sex 1 set before each test. openRank builds MainActivity, clicks the rank tab and finds
 * the RankView with a depth-first walk of the view tree. It then waits until the shown list's
 * MultiBooksAdapter has its single header, which is the signal that the first page has arrived.
 * Some tests point the "xs.server.url" system property at an "/offline" path so later requests
 * fail. The After method puts back the base URL saved in the Before method.
 */
package com.zalratec.hailiangxs.page.main.paihang

import android.app.Activity
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tendcloud.tenddata.TCAgent
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.TestSupport
import com.zalratec.hailiangxs.bean.BookTypeResp
import com.zalratec.hailiangxs.bean.RankChangeEvent
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.page.detail.BookDetailActivity
import com.zalratec.hailiangxs.page.main.MainActivity
import com.zalratec.hailiangxs.page.main.MultiBooksAdapter
import org.greenrobot.eventbus.EventBus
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
class RankViewTest {
    /**
     * The server URL as set once TestSupport.server() has started; online restores it after each
     * test.
     */
    private lateinit var base: String

    @Before fun start() { TestSupport.server(); base = System.getProperty("xs.server.url")!!; CachePrefs.setCateSex(1) }

    @After fun online() { System.setProperty("xs.server.url", base) }

    private fun openRank(): Pair<Activity, RankView> {
        val act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        act.findViewById<View>(R.id.mRankTabView).performClick()
        val page = find(act.window.decorView) { it is RankView } as RankView
        // shownList can return null while the page is still being built, so the check compares
        // with true rather than dereferencing.
        TestSupport.waitUntil(what = "rank books") { shownList(page)?.let { (it.adapter as MultiBooksAdapter).headerLayoutCount == 1 } == true }
        return act to page
    }

    /**
     * Pre-order depth-first search: it returns v itself if it matches, otherwise the first match
     * among its children in child order, or null when nothing matches.
     */
    private fun find(v: View, match: (View) -> Boolean): View? {
        if (match(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), match)?.let { return it }
        return null
    }

    /**
     * Every rank tab has its own RecyclerView, so isShown picks the one on the selected tab.
     */
    private fun shownList(page: RankView) = find(page) { it is RecyclerView && it.isShown && it.adapter is MultiBooksAdapter } as RecyclerView?

    private fun text(page: RankView, id: Int) = (find(page) { it.id == id && it.isShown } as TextView).text.toString()

    @Test fun rankShowsTypesTopThreeAndTheListAndOpensDetail() {
        val (act, page) = openRank()
        assertEquals(listOf(301, 302, 303), page.mDataList.map { it.type_id })
        // Counts tabs by probing getTabAt from 0 until it returns null, so three rank types must
        // give exactly 3 tabs.
        assertEquals(3, generateSequence(0) { it + 1 }.takeWhile { page.findViewById<TabLayout>(R.id.tabLayout).getTabAt(it) != null }.count())
        assertEquals(listOf("青石剑歌", "星港纪元", "万灵图"), listOf(R.id.title1, R.id.title2, R.id.title3).map { text(page, it) })
        val rows = (shownList(page)!!.adapter as MultiBooksAdapter).data
        assertEquals(listOf("夜班出租车", "我的咖啡店", "时间修理铺"), rows.map { it.book!!.book_name })
        find(page) { it.id == R.id.layout1 && it.isShown }!!.performClick()
        assertEquals(BookDetailActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        // Each TCAgent.EVENTS entry holds the event name at [0] and the label at [1]. The last
        // entry labelled with the clicked book and position 1 must carry the gender-and-rank event
        // name.
        assertEquals("排行-男生-人气榜书籍", TCAgent.EVENTS.last { it[1] == "青石剑歌-1" }[0])
        val refresh = find(page) { it is SmartRefreshLayout && it.isShown } as SmartRefreshLayout
        // The first call starts a load and returns true. Once the load has settled, a second call
        // returning false is read as there being no more pages.
        assertTrue(refresh.autoLoadMore())
        TestSupport.settle()
        assertFalse("no more pages", refresh.autoLoadMore())
    }

    @Test fun genderChangeRebuildsTheTabs() {
        val (_, page) = openRank()
        CachePrefs.setCateSex(0)
        EventBus.getDefault().post(RankChangeEvent())
        // Setting sex 0 and posting RankChangeEvent makes the page reload its rank types, and the
        // expected types change from 301–303 to 401–403.
        TestSupport.waitUntil(what = "girl ranks") { page.mDataList.map { it.type_id } == listOf(401, 402, 403) }
        // runCatching turns the throw from text() into false while the cards are rebuilt and no
        // shown title1 exists yet.
        TestSupport.waitUntil(what = "girl books") { runCatching { text(page, R.id.title1) == "长安花信" }.getOrDefault(false) }
    }

    @Test fun aFailedLaterPageKeepsTheRowsAndFinishesLoading() {
        val (_, page) = openRank()
        // The switch to offline happens after the first page has loaded, so only the load-more
        // request fails.
        System.setProperty("xs.server.url", "$base/offline")
        val refresh = find(page) { it is SmartRefreshLayout && it.isShown } as SmartRefreshLayout
        assertTrue(refresh.autoLoadMore())
        TestSupport.settle()
        assertEquals(3, (shownList(page)!!.adapter as MultiBooksAdapter).data.size)
        // The second call succeeding means the failed load was finished rather than left running,
        // while the three existing rows stay.
        assertTrue("load-more finished", refresh.autoLoadMore())
    }

    @Test fun offlineRefreshShowsTheCachedShortPageWithoutOldRows() {
        val (_, page) = openRank()
        // A cached response for type 301 that holds only two books.
        CachePrefs.setBookType(Gson().fromJson("""{"code":10000,"result":{"statistics_id":"rank_301",
            "book_list":[{"book_id":2,"book_name":"万灵图"},{"book_id":6,"book_name":"时间修理铺"}]}}""", BookTypeResp::class.java), 301, 2)
        System.setProperty("xs.server.url", "$base/offline")
        assertTrue((find(page) { it is SmartRefreshLayout && it.isShown } as SmartRefreshLayout).autoRefresh())
        TestSupport.waitUntil(what = "cached page") { text(page, R.id.title1) == "万灵图" }
        assertEquals("时间修理铺", text(page, R.id.title2))
        // The earlier online load filled three top cards. The cached page has two, so the third
        // card must be hidden instead of keeping the old book.
        assertEquals("no third book of the earlier load", View.INVISIBLE, find(page) { it.id == R.id.layout3 }!!.visibility)
        // The two cached books both go to the top cards, so the list has no rows and none of the
        // earlier rows remain.
        assertTrue((shownList(page)!!.adapter as MultiBooksAdapter).data.isEmpty())
    }
}
