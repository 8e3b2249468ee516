/*
 * Exercises FeedbackListActivity as it is reached from the mine tab. MineSupport.reset runs before
 * each test, openMine returns the main and mine screens, and a click on mFeedback is followed by
 * MineSupport.started, which builds the started list activity. Rows are counted from the adapter's
 * data, not its views, and each poll advances the looper clock. The first test submits through
 * FeedbackDialog and checks the server record and the reply row. The second seeds eleven entries
 * with raw HTTP calls and pages to the end.
 */
package com.zalratec.hailiangxs.page.feedback

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.TestSupport
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.page.main.mine.MineSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    @Before fun start() = MineSupport.reset()

    /**
     * Counts loaded items in the adapter, independent of how many rows are laid out.
     */
    private fun rows(list: RecyclerView) = (list.adapter as BaseQuickAdapter<*, *>).data.size

    private fun waitRows(list: RecyclerView, n: Int) = TestSupport.waitUntil(what = "$n rows") {
        // Each poll also advances the looper clock 100 ms, so delayed main-thread posts get to
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); rows(list) == n
    }

    private fun openList(): FeedbackListActivity {
        val (main, mine) = MineSupport.openMine()
        // The flag is set before the list opens; the test then expects opening it to clear the
        // flag.
        CachePrefs.setFeedbackNotify(true)
        mine.findViewById<View>(R.id.mFeedback).performClick()
        return MineSupport.started(main, FeedbackListActivity::class.java)
    }

    @Test fun submittedFeedbackAppearsWithTheServiceReply() {
        val list = openList()
        assertFalse(CachePrefs.isFeedbackNotify())
        val rv = list.findViewById<RecyclerView>(R.id.mRecyclerView)
        waitRows(rv, 0)
        assertEquals("暂时还没有反馈哦~", (rv.adapter as BaseQuickAdapter<*, *>).emptyView.findViewById<TextView>(R.id.tv_no_data).text.toString())

        list.findViewById<View>(R.id.feedbackImg).performClick()
        val dialog = ShadowDialog.getLatestDialog() as FeedbackDialog
        val content = dialog.findViewById<EditText>(R.id.feedback_cotent)
        val submit = dialog.findViewById<View>(R.id.mSubmitView)
        // Typing and then clearing produces an empty change, which must leave submit unclickable.
        content.setText("a"); content.setText("")
        assertFalse(submit.isClickable)
        content.requestFocus()
        content.setText("目录打不开")
        assertTrue(submit.isClickable)
        submit.performClick()
        TestSupport.waitUntil(what = "sent") { ShadowToast.getTextOfLatestToast() == "提交成功" }
        assertFalse(dialog.isShowing)
        // The server's newest feedback record must carry the submitted text.
        assertEquals("目录打不开", TestSupport.server().feedback().last()["content"])
        waitRows(rv, 1)
        // A manual measure and layout at 720x2000 creates the view holder for position 0, so its
        // views can be read.
        rv.measure(0, 0); rv.layout(0, 0, 720, 2000)
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(row.findViewById<TextView>(R.id.service_content).text.toString().contains("反馈已收到"))
        assertTrue(row.findViewById<TextView>(R.id.user_content).let { it.isShown && it.text.toString() == "目录打不开" })
    }

    @Test fun feedbackListPagesToTheEnd() {
        val (main, mine) = MineSupport.openMine()
        // Eleven entries are one more than the first page of 10, so exactly one further load is
        // needed.
        repeat(11) { TestSupport.http("/api/feedback/add", UserManager.getUserToken(), mapOf("content" to "反馈$it")) }
        mine.findViewById<View>(R.id.mFeedback).performClick()
        val list = MineSupport.started(main, FeedbackListActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.mRecyclerView)
        waitRows(rv, 10)
        val refresh = list.findViewById<SmartRefreshLayout>(R.id.mRefresh)
        // autoLoadMore returns true when it starts a load, which adds the eleventh row.
        assertTrue(refresh.autoLoadMore())
        waitRows(rv, 11)
        assertTrue(refresh.autoLoadMore())
        // The second load finds nothing more and ends with this toast.
        TestSupport.waitUntil(what = "end") { ShadowToast.getTextOfLatestToast() == "没有更多数据" }
        // The count must still be 11 after the final load.
        assertEquals(11, rows(rv))
    }
}
