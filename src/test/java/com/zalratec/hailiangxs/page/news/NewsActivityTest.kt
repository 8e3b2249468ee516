/*
 * Opens the mine page through MineSupport, taps the messages entry and checks that NewsActivity
 * shows three titled tabs and that the first list found has four rows.
 */
package com.zalratec.hailiangxs.page.news

import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.TestSupport
import com.zalratec.hailiangxs.page.main.mine.MineSupport
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewsActivityTest {
    @Before fun start() = MineSupport.reset()

    @Test fun messagesShowThreeTabsWithTheirLists() {
        val (main, mine) = MineSupport.openMine()
        mine.findViewById<View>(R.id.mNews).performClick()
        val news = MineSupport.started(main, NewsActivity::class.java)
        TestSupport.settle(200)
        val tabs = news.findViewById<TabLayout>(R.id.tabLayout)
        // Four positions are probed and the nulls dropped, so the check also proves there is no
        // fourth tab.
        assertEquals(listOf("通知", "赞", "评论"), (0 until 4).mapNotNull { tabs.getTabAt(it) }.map {
            it.customView!!.findViewById<TextView>(R.id.tab_title).text.toString()
        })
        val lists = ArrayList<RecyclerView>()
        // The predicate always returns false, so find walks the whole tree and collects every
        // RecyclerView along the way.
        MineSupport.find(news.window.decorView) { if (it is RecyclerView) lists += it; false }
        assertEquals(4, lists.first().adapter!!.itemCount)
    }
}
