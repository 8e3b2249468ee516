/*
 * Opens ReadEarningsAct, either after MineSupport has logged in by phone or as a guest, and checks
 * today's coin total, the paged earnings list, how refresh and load-more end, and where the
 * buttons lead. Rewards are created by posting straight to /api/profit/reward with the user's
 * token before the screen opens, so the screen follows from those calls: three claims give 3积分 and
 * three rows, and eleven give a first page of ten rows and a second page of one.
 */
package com.zalratec.hailiangxs.page.readearnings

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
import com.zalratec.hailiangxs.page.wallet.WalletActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReadEarningsActTest {
    @Before fun start() = MineSupport.reset()

    /**
     * After a phone login and three claims, the screen shows 3积分, three records and no login
     * prompt; refresh ends, and the wallet button opens WalletActivity.
     */
    @Test fun accountSeesTodaysCoinsTheRecordsAndRefreshEnds() {
        val (main, mine) = MineSupport.openMine()
        MineSupport.phoneLogin(main, mine)
        repeat(3) { TestSupport.http("/api/profit/reward", UserManager.getUserToken(), emptyMap()) }
        val act = Robolectric.buildActivity(ReadEarningsAct::class.java).setup().get()
        TestSupport.waitUntil(what = "today") { text(act, R.id.tvTotalCoin) == "3积分" }
        assertEquals("阅读30秒,即可获得最高1积分奖励。", text(act, R.id.tvReadSkill))
        assertEquals(View.GONE, act.findViewById<View>(R.id.tvLogin).visibility)
        val adapter = act.findViewById<RecyclerView>(R.id.rvEarnings).adapter as BaseQuickAdapter<*, *>
        TestSupport.waitUntil(what = "records") { adapter.data.size == 3 }
        val refresh = act.findViewById<SmartRefreshLayout>(R.id.srlEarnings)
        // autoRefresh returns true only when it can start a refresh, so a second true after the
        // pause shows the first refresh had ended.
        assertTrue(refresh.autoRefresh())
        TestSupport.settle(500)
        assertTrue("the pull finished", refresh.autoRefresh())
        act.findViewById<View>(R.id.tvMineWallet).performClick()
        assertEquals(WalletActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
    }

    /**
     * Eleven claims give a first page of ten. A load-more sent while the URL points at a closed
     * port has to end, and a later one brings row eleven. Resuming the screen reloads page 1, and
     * page 2 can be loaded again.
     */
    @Test fun aFailedSecondPageEndsLoadMoreAndAReloadPagesAgain() {
        val (main, mine) = MineSupport.openMine()
        MineSupport.phoneLogin(main, mine)
        repeat(11) { TestSupport.http("/api/profit/reward", UserManager.getUserToken(), emptyMap()) }
        val c = Robolectric.buildActivity(ReadEarningsAct::class.java).setup()
        val adapter = c.get().findViewById<RecyclerView>(R.id.rvEarnings).adapter as BaseQuickAdapter<*, *>
        TestSupport.waitUntil(what = "page 1") { adapter.data.size == 10 }
        val refresh = c.get().findViewById<SmartRefreshLayout>(R.id.srlEarnings)
        val url = System.getProperty("xs.server.url")
        System.setProperty("xs.server.url", "http://127.0.0.1:1") // the network is down for this load-more
        assertTrue(refresh.autoLoadMore())
        // Restored right after the load-more starts, so the next load-more reaches the server.
        System.setProperty("xs.server.url", url)
        TestSupport.settle(1000)
        // A true here means the failed load-more released the footer, and this call starts a new
        // load for page 2.
        assertTrue("the failed load-more finished", refresh.autoLoadMore())
        TestSupport.waitUntil(what = "page 2") { adapter.data.size == 11 }
        c.pause().resume() // back from another screen: page 1 again, and page 2 can still be loaded
        TestSupport.waitUntil(what = "page 1 again") { adapter.data.size == 10 }
        assertTrue(refresh.autoLoadMore())
        TestSupport.waitUntil(what = "page 2 again") { adapter.data.size == 11 }
    }

    /**
     * Without a login, the prompt is shown, the empty view carries the guest text, and tapping the
     * prompt opens LoginActivity.
     */
    @Test fun aGuestSeesTheLoginPromptAndTheEmptyView() {
        MineSupport.openMine()
        val act = Robolectric.buildActivity(ReadEarningsAct::class.java).setup().get()
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.tvLogin).visibility)
        val adapter = act.findViewById<RecyclerView>(R.id.rvEarnings).adapter as BaseQuickAdapter<*, *>
        assertEquals("登录后即可拥有阅读收益，快去登录吧", adapter.emptyView.findViewById<TextView>(R.id.tvProfitDes).text.toString())
        act.findViewById<View>(R.id.tvLogin).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
    }
}
