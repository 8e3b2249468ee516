/*
 * Checks ShareDialog through the EventBus. The test subscribes to ShareEvent, opens the sheet
 * directly, through DialogUtils or from the reader's menu, clicks a platform cell and inspects the
 * single event posted. cells runs pending main-looper work so the RecyclerView rows exist before
 * their labels are read.
 */
package com.zalratec.hailiangxs.page.share

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import cn.jiguang.share.android.api.Platform
import cn.jiguang.share.qqmodel.QQ
import cn.jiguang.share.wechat.Wechat
import com.google.gson.Gson
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.TestSupport
import com.zalratec.hailiangxs.bean.BookResp
import com.zalratec.hailiangxs.bean.ShareEvent
import com.zalratec.hailiangxs.page.read.ReadActivity
import com.zalratec.hailiangxs.utils.DialogUtils
import com.zalratec.hailiangxs.utils.SplashImageLoader
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The share sheet: four platforms; a web share when title and text are set, else an image share. */
@RunWith(RobolectricTestRunner::class)
class ShareDialogTest {
    /**
     * Holds every ShareEvent posted during a test. The assertions use single(), so exactly one
     * event must arrive per click.
     */
    private val shares = mutableListOf<ShareEvent>()
    private lateinit var act: Activity

    @Subscribe fun on(e: ShareEvent) { shares += e }

    @Before fun setUp() {
        // The default EventBus outlives a test, so tearDown unregisters to keep a finished test's
        // list from getting later events.
        EventBus.getDefault().register(this)
        act = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After fun tearDown() = EventBus.getDefault().unregister(this)

    private fun cells(d: ShareDialog): List<TextView> {
        // Without running pending layout work first, the RecyclerView may report no children.
        shadowOf(Looper.getMainLooper()).idle()
        val rv = d.findViewById<RecyclerView>(R.id.mShareItem)
        // Returns each row's label; the tests click the label's parent, the row itself.
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.shareTypeTv) }
    }

    @Test fun shareImageFromMinePageShareEntry() {
        DialogUtils.showShareDialog(act, "http://127.0.0.1/banner/9.png")
        val d = ShadowDialog.getLatestDialog() as ShareDialog
        val cells = cells(d)
        assertEquals(listOf("微信", "朋友圈", "QQ", "QQ空间"), cells.map { it.text.toString() })
        (cells[0].parent as android.view.View).performClick()
        // Picking a platform dismisses the sheet.
        assertFalse(d.isShowing)
        val e = shares.single()
        assertEquals(Wechat.Name, e.platName)
        assertEquals(Platform.SHARE_IMAGE, e.params.shareType)
        // An image share carries the local path that SplashImageLoader gives for the URL, not the
        // URL itself.
        assertEquals(SplashImageLoader.getInstance().getCachePath("http://127.0.0.1/banner/9.png"), e.params.imagePath)
    }

    @Test fun titleAndTextMakeAWebShare() {
        val d = ShareDialog(act, "http://127.0.0.1/book/3", "夜班出租车", "一本好书", "http://127.0.0.1/cover/3.png").apply { show() }
        (cells(d)[2].parent as android.view.View).performClick()
        val p = shares.single().params
        assertEquals(QQ.Name, shares.single().platName)
        assertEquals(Platform.SHARE_WEBPAGE, p.shareType)
        assertEquals(listOf("http://127.0.0.1/book/3", "夜班出租车", "一本好书", "http://127.0.0.1/cover/3.png"), listOf(p.url, p.title, p.text, p.imageUrl))
    }

    @Test fun readerSharesItsBookAsAWebPage() {
        TestSupport.server()
        // Fetches the book from the stub server so the assertions can compare against the same
        // data the reader gets; result!! fails the test if it is missing.
        val book = Gson().fromJson(TestSupport.http("/api/book/detail?book_id=2", null), BookResp::class.java).result!!
        ReadActivity.start2(act, book, "")
        // start2 only records the intent; the reader is built from that recorded intent.
        val reader = Robolectric.buildActivity(ReadActivity::class.java, shadowOf(act).nextStartedActivity).setup().get()
        reader.findViewById<android.view.View>(R.id.tv_read_more).performClick()
        shadowOf(act.application).latestPopupWindow.contentView.findViewById<android.view.View>(R.id.ll_share).performClick()
        (cells(ShadowDialog.getLatestDialog() as ShareDialog)[0].parent as android.view.View).performClick()
        val p = shares.single().params
        assertEquals(listOf(Platform.SHARE_WEBPAGE, book.book_name, book.book_brief, book.book_cover, book.book_cover), listOf(p.shareType, p.title, p.text, p.imageUrl, p.url))
    }

    @Test fun titleWithoutTextFallsBackToImageShare() {
        // An empty text, even with a title set, falls back to an image share.
        val d = ShareDialog(act, "http://127.0.0.1/book/3", "夜班出租车", "", "http://127.0.0.1/cover/3.png").apply { show() }
        (cells(d)[1].parent as android.view.View).performClick()
        assertEquals(Platform.SHARE_IMAGE, shares.single().params.shareType)
    }
}
