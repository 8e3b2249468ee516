/*
 * Robolectric tests that open the mine page through MineSupport and check what it shows and how it
 * reacts to events posted on the default EventBus. MineSupport.reset runs before each test. The
 * first test works out the expected banner state from a direct server request made with the same
 * user token. It then posts two share events and checks that only the first one pays a reward. The
 * second test replaces the app's ad cache after the page is open, then posts a refresh event so
 * the SDK container takes the banner's place.
 */
package com.zalratec.hailiangxs.page.main.mine

import android.view.View
import android.view.ViewGroup
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.TestSupport
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.bean.AdBeanRefreshEvent
import com.zalratec.hailiangxs.bean.AdInfoResp
import com.zalratec.hailiangxs.bean.ShareSuccessEvent
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.page.main.mine.MineSupport.text
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MineViewTest {
    @Before fun start() = MineSupport.reset()

    @Test fun minePageShowsTheInitModulesTheBannerAndPaysTheShareRewardOncePerDay() {
        val (_, mine) = MineSupport.openMine()
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.mCode).visibility)
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.mMallLayout).visibility)
        assertEquals("20积分", text(mine, R.id.mSharePoint))
        // The expected state comes from asking the server with the current token, so the check
        // holds whatever banners the server holds: 0 banners means GONE, any other count means
        // VISIBLE.
        val banners = TestSupport.http("/api/banner?type=3", UserManager.getUserToken())["result"].asJsonArray.size()
        TestSupport.waitUntil(what = "banner") { mine.findViewById<View>(R.id.mBanner).visibility == if (banners > 0) View.VISIBLE else View.GONE }

        // The first share should raise the coin text to "20", the same amount as the reward label
        // asserted above.
        EventBus.getDefault().post(ShareSuccessEvent())
        TestSupport.waitUntil(what = "reward") { ShadowToast.showedToast("分享成功") }
        TestSupport.waitUntil(what = "coins") { text(mine, R.id.mCionNumTv) == "20" }
        // A second share on the same day must show the refusal toast and leave the coins at "20".
        EventBus.getDefault().post(ShareSuccessEvent())
        TestSupport.waitUntil(what = "refused") { ShadowToast.showedToast("今日分享奖励已领取") }
        assertEquals("20", text(mine, R.id.mCionNumTv))
    }

    @Test fun anSdkBannerConfiguredLaterTakesThePlaceOfTheServerBanners() {
        val (_, mine) = MineSupport.openMine()
        // The cache is swapped while the page is already showing, so only the refresh event posted
        // next lets the page see the "pos_4" entry.
        XsApp.getInstance().adCache = hashMapOf("pos_4" to AdInfoResp.AdBean())
        EventBus.getDefault().post(AdBeanRefreshEvent())
        val box = mine.findViewById<ViewGroup>(R.id.flBannerContainer)
        TestSupport.waitUntil(what = "sdk banner") { box.childCount == 1 }
        // Pairing the two visibilities checks both at once: the container is shown and the server
        // banner is hidden.
        assertEquals(View.VISIBLE to View.GONE, box.visibility to mine.findViewById<View>(R.id.mBanner).visibility)
    }
}
