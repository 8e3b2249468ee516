/*
 * Drives the gift-code screen, opened from the mine tab, against the test server. A first
 * redemption shows a coin dialog, clears the input box and raises the coin count on the mine page.
 * Retrying the same code in upper case gets the used-code toast, and an unknown code gets the
 * invalid-code toast without changing the coins. The link icon starts WebsiteActivity. The mine
 * view stays alive beside the gift page, so its coin count is read without reopening it.
 */
package com.zalratec.hailiangxs.page.giftcode

import android.app.AlertDialog
import android.app.ProgressDialog
import android.view.View
import android.widget.EditText
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.TestSupport
import com.zalratec.hailiangxs.page.main.mine.MineSupport
import com.zalratec.hailiangxs.page.main.mine.MineSupport.text
import com.zalratec.hailiangxs.page.website.WebsiteActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GiftCodeTest {
    @Before fun start() = MineSupport.reset()

    @Test fun aKnownCodeGivesCoinsOnceAndOtherCodesShowTheServerMessage() {
        val (main, mine) = MineSupport.openMine()
        mine.findViewById<View>(R.id.mCode).performClick()
        val gift = MineSupport.started(main, GiftCodeActivity::class.java)
        val box = gift.findViewById<EditText>(R.id.mSearchTv)

        box.setText("xs2024")
        gift.findViewById<View>(R.id.tvConvert).performClick()
        // The latest dialog may be the ProgressDialog shown during the request, so it is skipped
        // until a plain AlertDialog is showing.
        TestSupport.waitUntil(what = "coin dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it !is ProgressDialog }?.isShowing == true }
        assertEquals("恭喜获得100积分", shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).message.toString())
        assertEquals("", box.text.toString())
        TestSupport.waitUntil(what = "coins on mine") { text(mine, R.id.mCionNumTv) == "100" }

        // Upper case is deliberate: the used-code toast shows that the server matches XS2024 to
        // the code just redeemed.
        box.setText("XS2024")
        gift.findViewById<View>(R.id.tvConvert).performClick()
        TestSupport.waitUntil(what = "used") { ShadowToast.getTextOfLatestToast() == "该兑换码已使用" }
        assertEquals("", box.text.toString())
        box.setText("NOSUCHCODE")
        gift.findViewById<View>(R.id.tvConvert).performClick()
        TestSupport.waitUntil(what = "unknown") { ShadowToast.getTextOfLatestToast() == "兑换码无效" }
        // The count is still 100 after both rejected codes, so neither of them added coins.
        assertEquals("100", text(mine, R.id.mCionNumTv))

        gift.findViewById<View>(R.id.ivCodeLink).performClick()
        assertEquals(WebsiteActivity::class.java.name, shadowOf(gift).nextStartedActivity.component!!.className)
    }
}
