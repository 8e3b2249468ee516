/*
 * Robolectric tests of the column list activity, opened with a "type_id" extra. Column 501 must
 * show its title, one header with the editor's words and its books. After layout it must record an
 * ad event of type 3 with source "type_501", and a click on a book must open BookDetailActivity.
 * Column 11 pages 10 rows, then 12, then an empty page that stops load-more until a refresh brings
 * back the first 10. Column 999 gets a failed answer, and its refresh must still close with no
 * rows.
 */
package com.zalratec.hailiangxs.page.zone

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.TestSupport
import com.zalratec.hailiangxs.commonViews.TitleView
import com.zalratec.hailiangxs.page.detail.BookDetailActivity
import com.zalratec.hailiangxs.utils.AdEventTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import java.time.Duration
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ZoneActivityTest {
    @Before fun start() { TestSupport.server() }

    private fun open(typeId: Int): ZoneActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ZoneActivity::class.java).putExtra("type_id", typeId)
        return Robolectric.buildActivity(ZoneActivity::class.java, intent).setup().get()
    }

    /**
     * Casting to ZoneListAdapter ties these tests to that adapter class; any other adapter makes
     * the cast throw.
     */
    private fun ZoneActivity.adapter() = findViewById<RecyclerView>(R.id.mRecyclerView).adapter as ZoneActivity.ZoneListAdapter

    @Test fun columnShowsTitleAuthorHeaderBooksAndOpensDetail() {
        val act = open(501)
        TestSupport.waitUntil(what = "column books") { act.adapter().data.isNotEmpty() }
        assertEquals("主编推荐", act.findViewById<TitleView>(R.id.mTitleBar).contentView.text.toString())
        assertEquals(1, act.adapter().headerLayoutCount)
        assertEquals("编辑阿青", act.findViewById<TextView>(R.id.mSpeakTv).text.toString())
        val list = act.findViewById<RecyclerView>(R.id.mRecyclerView)
        // The list gets a fixed 720 by 1280 size and a layout, and then the looper runs for 200
        // ms. Only after that is the tracker event looked for, since rows have no bounds until the
        // list is laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 1280)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(AdEventTracker.events.any { it["type"] == 3 && it["source"] == "type_501" })
        // Adapter position 1 is the first book, because position 0 is the single header counted
        // above.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detail = shadowOf(act).nextStartedActivity
        assertEquals(BookDetailActivity::class.java.name, detail.component!!.className)
    }

    @Test fun loadMorePagesToTheLastPageAndRefreshStartsOver() {
        val act = open(11)
        val refresh = act.findViewById<SmartRefreshLayout>(R.id.mRefresh)
        TestSupport.waitUntil(what = "page 1") { act.adapter().data.size == 10 }
        assertTrue(refresh.autoLoadMore())
        TestSupport.waitUntil(what = "page 2") { act.adapter().data.size == 12 }
        assertTrue(refresh.autoLoadMore())
        // settle lets the third request return its empty page. After that, autoLoadMore must
        // refuse to start, since the list is marked as having no more pages.
        TestSupport.settle()
        assertFalse("no more pages after the empty one", refresh.autoLoadMore())
        assertTrue(refresh.autoRefresh())
        TestSupport.waitUntil(what = "page 1 again") { act.adapter().data.size == 10 }
        assertTrue("paging opens again after a refresh", refresh.autoLoadMore())
    }

    @Test fun failedAnswerFinishesTheRefresh() {
        val act = open(999)
        val refresh = act.findViewById<SmartRefreshLayout>(R.id.mRefresh)
        assertTrue(refresh.autoRefresh())
        TestSupport.settle()
        // A second autoRefresh can only start once the first refresh has finished, so true here
        // shows the failed answer still closed it.
        assertTrue("the spinner was closed", refresh.autoRefresh())
        assertTrue(act.adapter().data.isEmpty())
    }
}
