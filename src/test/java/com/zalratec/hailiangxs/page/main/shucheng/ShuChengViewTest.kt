/*
 * Robolectric tests for the store tab of the main screen. openStore builds MainActivity, selects
 * the tab and polls for the RecyclerView whose SexAdapter belongs to the fragment visible to the
 * user and already has rows. It then lays out the window at a fixed 720x1280. row turns a
 * predicate over ShuChengResultEntity rows into the item view at that adapter position; clicking
 * parts of it lets the tests check the intents that get started. Exposure tests note
 * AdEventTracker.events.size before dragging and compare only the events added afterwards with the
 * books in view after the drag. Before and After save and restore the server URL because the
 * offline test changes it.
 */
package com.zalratec.hailiangxs.page.main.shucheng

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.TestSupport
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.bean.MyChannelResp
import com.zalratec.hailiangxs.bean.ShuChengResp
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.page.detail.BookDetailActivity
import com.zalratec.hailiangxs.page.main.MainActivity
import com.zalratec.hailiangxs.page.search.SearchActivity
import com.zalratec.hailiangxs.page.zone.ZoneActivity
import com.zalratec.hailiangxs.utils.AdEventTracker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShuChengViewTest {
    private lateinit var base: String

    @Before fun start() { TestSupport.server(); base = System.getProperty("xs.server.url")!!; CachePrefs.setCateSex(1) }

    @After fun online() { System.setProperty("xs.server.url", base) }

    /** The main screen with the store tab open, and the shown channel's list once it has rows. */
    private fun openStore(): Pair<Activity, RecyclerView> {
        val act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        act.findViewById<View>(R.id.mShuChengTabView).performClick()
        var list: RecyclerView? = null
        TestSupport.waitUntil(what = "store modules") {
            // Each channel has its own list, and only the one whose fragment has userVisibleHint
            // true is the channel on screen. Assigning inside the poll keeps the last list found
            // so it can be returned.
            list = find(act.window.decorView) { it is RecyclerView && (it.adapter as? SexAdapter)?.fragment?.userVisibleHint == true } as RecyclerView?
            (list?.adapter as? SexAdapter)?.data?.isNotEmpty() == true
        }
        // A fixed size gives the list a known height, so the rows in view and the drag distances
        // below mean the same thing on every run.
        layOut(act)
        return act to list!!
    }

    private fun find(v: View, match: (View) -> Boolean): View? {
        if (match(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), match)?.let { return it }
        return null
    }

    private fun layOut(act: Activity) {
        val d = act.window.decorView
        d.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        d.layout(0, 0, 720, 1280)
    }

    private fun rows(list: RecyclerView) = (list.adapter as SexAdapter).data

    /**
     * indexOfFirst gives -1 when no row matches, and only rows that are laid out have a view
     * holder. Either way the !! throws rather than returning a wrong view.
     */
    private fun row(list: RecyclerView, at: (ShuChengResultEntity) -> Boolean): View =
        list.findViewHolderForAdapterPosition(rows(list).indexOfFirst(at))!!.itemView

    @Test fun storeShowsTheChannelModulesAndOpensBooksZonesAndSearch() {
        val (act, list) = openStore()
        val types = rows(list).map { it.itemType }.toSet()
        assertTrue(types.containsAll(listOf(ShuChengResultEntity.TOP_BANNER, ShuChengResultEntity.BANNER,
            ShuChengResultEntity.BOOK_GOOD_SMALL, ShuChengResultEntity.RANK, ShuChengResultEntity.READ,
            ShuChengResultEntity.BOOK_INFO_1, ShuChengResultEntity.EDITOR, ShuChengResultEntity.TITLE_CHANGE,
            ShuChengResultEntity.LIKE, ShuChengResultEntity.BOOK_TOP)))
        // The exposure report for the first banner comes in asynchronously, hence the wait instead
        // of a direct check.
        TestSupport.waitUntil(what = "exposure report") { AdEventTracker.events.any { it["source"] == "store_1_banner_1" } }
        val app = shadowOf(act)
        row(list) { it.itemType == ShuChengResultEntity.BOOK_INFO && it.type_id == 501 }.findViewById<View>(R.id.tvTitleTip).performClick()
        val zone = app.nextStartedActivity
        assertEquals(ZoneActivity::class.java.name, zone.component!!.className)
        assertEquals(501, zone.getIntExtra("type_id", 0))
        // layout2 is the second card of the small good-books module, and clicking it must start a
        // screen for type_id 302.
        row(list) { it.itemType == ShuChengResultEntity.BOOK_GOOD_SMALL }.findViewById<View>(R.id.layout2).performClick()
        assertEquals(302, app.nextStartedActivity.getIntExtra("type_id", 0))
        row(list) { it.itemType == ShuChengResultEntity.LIKE }.findViewById<View>(R.id.layout).performClick()
        assertEquals(101, app.nextStartedActivity.getIntExtra("type_id", 0))
        // The top banner's books come from the first block under key 1 of blockListMap. The child
        // at the index of the book with jump_id 1 is taken as that banner.
        val banners = rows(list).first { it.itemType == ShuChengResultEntity.TOP_BANNER }.blockListMap[1]!![0].book_list!!
        row(list) { it.itemType == ShuChengResultEntity.TOP_BANNER }.findViewById<ViewGroup>(R.id.mBanner)
            .getChildAt(banners.indexOfFirst { it.jump_id == 1 }).performClick() // the points mall
        // That banner leads to the points mall, so the started intent must carry the SHOP_URL
        // string as its url.
        assertEquals(act.getString(R.string.SHOP_URL), app.nextStartedActivity.getStringExtra("url"))
        row(list) { it.itemType == ShuChengResultEntity.BOOK_INFO_1 }.performClick()
        assertEquals(BookDetailActivity::class.java.name, app.nextStartedActivity.component!!.className)
        find(act.window.decorView) { it is ShuChengView }!!.findViewById<View>(R.id.ivSeachWord).performClick()
        assertEquals(SearchActivity::class.java.name, app.nextStartedActivity.component!!.className)
    }

    @Test fun swipingTheRecommendRowReportsTheBooksItBringsIntoView() {
        val (_, list) = openStore()
        // Dragging by minus the rank row's top moves that row to the top of the list, so its inner
        // RecyclerView is on screen.
        TestSupport.drag(list, 0f, -row(list) { it.itemType == ShuChengResultEntity.RANK }.top.toFloat()) // the row comes into view
        val rv = row(list) { it.itemType == ShuChengResultEntity.RANK }.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Events recorded up to here come from opening the store and the first drag; only later
        // ones are compared.
        val mark = AdEventTracker.events.size
        // A long leftward drag moves the inner row far toward its end.
        TestSupport.drag(rv, -5000f, 0f)
        val lm = rv.layoutManager as LinearLayoutManager
        // The book ids of the inner row's items now visible, in position order.
        val shown = (lm.findFirstVisibleItemPosition()..lm.findLastVisibleItemPosition()).map { "${((rv.adapter as BaseQuickAdapter<*, *>).data[it] as Books.Book).book_id}" }
        // Events can carry several ids joined by commas, so each is split into single ids. The
        // result must match the shown ids exactly, order included.
        val reported = AdEventTracker.events.drop(mark).filter { it["source"] == "store_1_commend_1" }.flatMap { "${it["book_id"]}".split(",") }
        assertEquals(shown, reported)
    }

    /** The store dragged by [dys]: its book rows then in view, and the book rows reported since, as source:book. */
    private fun dragStore(vararg dys: Float): Pair<List<String>, List<String>> {
        val (_, list) = openStore()
        val mark = AdEventTracker.events.size
        dys.forEach { TestSupport.drag(list, 0f, it) }
        val lm = list.layoutManager as LinearLayoutManager
        // Rows without a bookItem, such as titles and banners, are dropped. Each kept row becomes
        // "store_1_<title_right>:<book_id>", the same form the reported pairs take below.
        val shown = rows(list).slice(lm.findFirstVisibleItemPosition()..lm.findLastVisibleItemPosition())
            .filter { it.bookItem != null }.map { "store_1_${it.title_right}:${it.bookItem!!.book_id}" }
        // Only type 3 events count. Events from the recommend and editor modules are left out, so
        // only book rows of the outer list are compared.
        val reported = AdEventTracker.events.drop(mark).filter { it["type"] == 3 && it["source"] !in listOf("store_1_commend_1", "store_1_editor_1") }
            .flatMap { e -> "${e["book_id"]}".split(",").map { "${e["source"]}:$it" } }
        return shown to reported
    }

    @Test fun aDragReportsEachBookRowUnderItsOwnModule() {
        val (shown, reported) = dragStore(-1600f) // the top books, the 换一换 title, the guess-you-like books
        assertEquals(shown, reported)
    }

    @Test fun draggingBackUpReportsTheNewRowsAboveRowsAlreadyReported() {
        val (shown, reported) = dragStore(-5000f, 800f) // the last rows, then back up to the top books
        // The lists are sorted because the drag back up reports the newly shown rows after the
        // ones seen earlier. The two lists must still hold exactly the same entries.
        assertEquals(shown.sorted(), reported.sorted())
    }

    @Test fun changeBatchGivesTheModuleNewBooks() {
        val (_, list) = openStore()
        // like holds the row objects themselves, so the wait below sees their bookItem change in
        // place when the module gets a new batch.
        val like = rows(list).filter { it.type_id == 11 && it.bookItem != null }
        val before = like.map { it.bookItem!!.book_id }
        row(list) { it.itemType == ShuChengResultEntity.TITLE_CHANGE }.findViewById<View>(R.id.changeLayout).performClick()
        TestSupport.waitUntil(what = "new batch") { like.map { it.bookItem!!.book_id } != before }
        // Three distinct ids means the new batch repeats no book within the module.
        assertEquals(3, like.map { it.bookItem!!.book_id }.toSet().size)
        assertNotEquals(before, like.map { it.bookItem!!.book_id })
    }

    @Test fun offlineStoreShowsTheCacheAndModulesWithFewerBlocks() {
        // The cached channel list and store page are written before openStore, and the server is
        // pointed offline. The store therefore has to build itself from this cache.
        CachePrefs.setMyChannel(Gson().fromJson("""{"code":10000,"result":[{"type_id":1,"name":"男生","sex":1}]}""", MyChannelResp::class.java))
        // The rank module has a single block with one book, and the other module types have empty
        // block lists.
        CachePrefs.setShuCheng(Gson().fromJson("""{"code":10000,"result":[{"module_type":3,"module_name":"排行榜","statistics_id":"rank_1",
            "block":[{"type_id":301,"block_name":"人气榜","book_list":[{"book_id":1,"book_name":"青石剑歌"}]}]},
            {"module_type":1,"block":[]},{"module_type":2,"block":[]},{"module_type":8,"block":[]},{"module_type":12,"block":[]}]}""", ShuChengResp::class.java), 1)
        System.setProperty("xs.server.url", "$base/offline")
        val (act, list) = openStore()
        val card = row(list) { it.itemType == ShuChengResultEntity.BOOK_GOOD_SMALL }
        assertEquals("人气榜", card.findViewById<android.widget.TextView>(R.id.layout1_title_tv).text.toString())
        // layout3 has no block behind it, so clicking it starts nothing.
        card.findViewById<View>(R.id.layout3).performClick()
        assertNull(shadowOf(act).nextStartedActivity)
        card.findViewById<View>(R.id.layout1).performClick()
        // layout1 maps to the only block, so it opens type 301.
        assertEquals(301, shadowOf(act).nextStartedActivity.getIntExtra("type_id", 0))
    }
}
