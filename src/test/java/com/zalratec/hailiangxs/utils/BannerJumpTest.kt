/*
 * Robolectric test of AppUtils.handleBannerJump, called on a plain activity with a jump id, a data
 * id and a source string. Each result is checked through the next Intent Robolectric recorded. Id
 * 1 opens login for a guest and the points mall page at SHOP_URL once a token is set. Ids 2 and 4
 * start no activity. Id 3 opens book detail with the data id. Id 5 starts UpgradeService with the
 * source as its URL. Id 6 opens the source as a link, and starts nothing when the source is empty.
 */
package com.zalratec.hailiangxs.utils

import android.app.Activity
import android.content.Intent
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.page.detail.BookDetailActivity
import com.zalratec.hailiangxs.page.login.LoginActivity
import com.zalratec.hailiangxs.page.website.WebsiteActivity
import com.zalratec.hailiangxs.service.UpgradeService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** AppUtils.handleBannerJump: what each banner jump id opens. */
@RunWith(RobolectricTestRunner::class)
class BannerJumpTest {
    private val act = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun jump(id: Int, dataId: Int = 0, source: String = ""): Intent? {
        AppUtils.handleBannerJump(act, id, dataId, source)
        // nextStartedActivity removes the Intent it returns, so each jump sees only what it
        // started itself, and null when it started nothing.
        return shadowOf(act).nextStartedActivity
    }

    @Test fun eachJumpIdOpensWhatItNames() {
        CachePrefs.setUserToken("")
        assertEquals(LoginActivity::class.java.name, jump(1)!!.component!!.className)
        CachePrefs.setUserToken("t")
        val mall = jump(1)!!
        assertEquals(WebsiteActivity::class.java.name, mall.component!!.className)
        assertEquals(act.getString(R.string.SHOP_URL), mall.getStringExtra("url"))
        assertEquals("积分商城", mall.getStringExtra("module_name"))

        assertNull(jump(2, 0, "banner"))
        assertNull(jump(4, 0, "banner"))

        val detail = jump(3, 7, "banner")!!
        assertEquals(BookDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(7, detail.getIntExtra(BookDetailActivity.BOOK_ID, 0))

        assertNull(jump(5, 0, "http://127.0.0.1/app.apk"))
        // The sequence pulls started services until none are left, and last() keeps the newest. It
        // throws if no service was started at all.
        val upgrade = generateSequence { shadowOf(act).nextStartedService }.last()
        assertEquals(UpgradeService::class.java.name, upgrade.component!!.className)
        assertEquals("http://127.0.0.1/app.apk", upgrade.getStringExtra("URL"))

        val link = jump(6, 0, "http://127.0.0.1/h5/event")!!
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("http://127.0.0.1/h5/event", link.dataString)
        // With the default empty source, id 6 must start nothing.
        assertNull(jump(6))
    }
}
