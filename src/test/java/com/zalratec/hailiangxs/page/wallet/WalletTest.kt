/*
 * Robolectric tests of the wallet screen, which is reached by tapping the coins row on the mine
 * page. A phone-logged-in user earns 11 points, one per reward call. The wallet must show 11 as
 * current, total and today's points, and the same name as the mine page. The earned list then
 * pages 10 rows, then 11, then shows the no-more-data toast, while the spent list shows only its
 * empty view. A guest who taps the same row is sent to LoginActivity instead. MineSupport.reset
 * runs before each test.
 */
package com.zalratec.hailiangxs.page.wallet

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.TestSupport
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.page.login.LoginActivity
import com.zalratec.hailiangxs.page.main.mine.MineSupport
import com.zalratec.hailiangxs.page.main.mine.MineSupport.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WalletTest {
    @Before fun start() = MineSupport.reset()

    /** Waits for the answer and the list's 600 ms delay. */
    private fun waitRows(list: RecyclerView, n: Int) = TestSupport.waitUntil(what = "$n rows") {
        // Each poll moves the main looper clock on by 100 ms, so repeated polls carry the list
        // past its delay without real sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        (list.adapter as BaseQuickAdapter<*, *>).data.size == n
    }

    @Test fun walletShowsThePointsAndPagesTheEarnedRecords() {
        val (main, mine) = MineSupport.openMine()
        MineSupport.phoneLogin(main, mine)
        // Eleven reward calls make eleven records of +1 point each, so the first page is full at
        // 10 rows and the second page holds the 1 that is left.
        repeat(11) { TestSupport.http("/api/profit/reward", UserManager.getUserToken(), emptyMap()) }
        mine.findViewById<View>(R.id.cionsLl).performClick()
        val wallet = MineSupport.started(main, WalletActivity::class.java)
        TestSupport.waitUntil(what = "points") { text(wallet, R.id.mNowCoinTv) == "11" }
        assertEquals("累计获得积分：11", text(wallet, R.id.mTotalCoinTv))
        assertEquals("今日获得积分：11", text(wallet, R.id.mTodayCoinTv))
        assertEquals(text(mine, R.id.mNameTv), text(wallet, R.id.mNameTv))

        val lists = ArrayList<RecyclerView>()
        // The finder's lambda returns false, so the walk never stops early and every RecyclerView
        // is collected. The destructuring below takes the first two in tree order as the earned
        // and spent lists.
        MineSupport.find(wallet.window.decorView) { if (it is RecyclerView) lists += it; false }
        val (earned, spent) = lists
        waitRows(earned, 10)
        val row = earned.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("阅读奖励", row.findViewById<TextView>(R.id.mTitleTv).text.toString())
        assertEquals("+1积分", row.findViewById<TextView>(R.id.mCoinTv).text.toString())
        val refresh = earned.parent as SmartRefreshLayout
        // autoLoadMore returns true when it starts a load. The second call finds no more records,
        // which the toast then confirms while the row count stays at 11.
        assertTrue(refresh.autoLoadMore())
        waitRows(earned, 11)
        assertTrue(refresh.autoLoadMore())
        TestSupport.waitUntil(what = "end of list") { ShadowToast.getTextOfLatestToast() == "没有更多数据" }
        assertEquals(11, (earned.adapter as BaseQuickAdapter<*, *>).data.size)

        waitRows(spent, 0)
        val empty = (spent.adapter as BaseQuickAdapter<*, *>).emptyView
        // The adapter has no data, yet it reports one item because the empty view counts as a row.
        assertEquals(1, spent.adapter!!.itemCount)
        assertEquals("您还没有交易记录哦~", empty.findViewById<TextView>(R.id.tv_no_data).text.toString())
    }

    @Test fun aGuestIsSentToLogin() {
        val (main, mine) = MineSupport.openMine()
        mine.findViewById<View>(R.id.cionsLl).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
