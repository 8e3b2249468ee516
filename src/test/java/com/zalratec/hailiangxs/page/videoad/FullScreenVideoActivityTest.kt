/*
 * Robolectric tests for the full-screen video ad activity, which is started with a "tag" extra
 * that chooses what the finished video grants. A Catcher is registered on the default EventBus
 * before each test and unregistered after it. It records every RetroactiveEvent and
 * RewardVideoEvent the activity posts, so the tests assert on what was announced. The "sign" tag
 * must end the video with exactly one RetroactiveEvent. The "readRest" tag must post a
 * RewardVideoEvent with startOrEnd true and give free time both on the server and in XsApp. During
 * that free time the mine page's banner and the pos_2 ad are gone, and they return once free time
 * is back at 0.
 */
package com.zalratec.hailiangxs.page.videoad

import android.content.Intent
import android.widget.FrameLayout
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.TestSupport
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.RetroactiveEvent
import com.zalratec.hailiangxs.bean.RewardVideoEvent
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.page.main.mine.MineSupport
import com.zalratec.hailiangxs.utils.AppUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import com.zalratec.hailiangxs.utils.PrefsProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FullScreenVideoActivityTest {
    @Before
    fun freshPrefs() = PrefsProvider.run { listOf(defaultPrefs, secondaryPrefs, mainCache) }.forEach { it.prefs.edit().clear().commit() }


    class Catcher {
        val events = mutableListOf<Any>()
        @Subscribe fun on(e: RetroactiveEvent) { events.add(e) }
        @Subscribe fun on(e: RewardVideoEvent) { events.add(e) }
    }

    /**
     * JUnit builds a new test instance for each test, so each test gets its own catcher, and its
     * event list starts empty.
     */
    private val catcher = Catcher()

    @Before
    fun setUp() {
        TestSupport.server()
        EventBus.getDefault().register(catcher)
    }

    @After
    fun tearDown() = EventBus.getDefault().unregister(catcher)

    /**
     * The activity is built straight from an Intent with the tag and a bookId of 3, and setup()
     * runs it through create, start and resume.
     */
    private fun play(tag: String) = Robolectric.buildActivity(FullScreenVideoActivity::class.java,
        Intent().putExtra("tag", tag).putExtra("bookId", 3)).setup().get()

    @Test
    fun signVideoGoesOnWithTheMakeUpSignIn() {
        val activity = play("sign")
        // The activity finishing itself is taken as the end of the video; only after that is the
        // event count checked.
        TestSupport.waitUntil(what = "video end") { activity.isFinishing }
        assertEquals(1, catcher.events.filterIsInstance<RetroactiveEvent>().size)
    }

    @Test
    fun restVideoGivesAdFreeTimeThatKeepsTheAdsAway() {
        // Ad config is fetched and stored in XsApp.adCache before the mine page opens, so that
        // page can fill its banner (waited on below).
        BookApi.getInstance().adInfo.subscribe { XsApp.getInstance().adCache = it.result } // as the splash screen loads them
        TestSupport.waitUntil(what = "ad config") { XsApp.getInstance().adCache != null }
        val (main, mine) = MineSupport.openMine()
        val banner = mine.findViewById<FrameLayout>(R.id.flBannerContainer)
        TestSupport.waitUntil(what = "mine banner") { banner.childCount == 1 }
        FullScreenVideoActivity.start(main, "readRest", 3)
        // Robolectric only records the Intent passed to startActivity, so the recorded Intent is
        // turned into a running activity here.
        val activity = Robolectric.buildActivity(FullScreenVideoActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        TestSupport.waitUntil(what = "free time answer") { catcher.events.isNotEmpty() }
        assertTrue(activity.isFinishing)
        assertTrue((catcher.events.single() as RewardVideoEvent).startOrEnd)
        assertTrue(TestSupport.http("/api/user/free_time", UserManager.getUserToken())["result"].asJsonObject["free_time"].asLong > 0)
        assertTrue(XsApp.getInstance().freeTime > 0)
        // While free time is above 0, the banner container is empty and getAdBean("pos_2") yields
        // null.
        assertEquals(0, banner.childCount)
        assertNull(AppUtils.getAdBean("pos_2"))
        // XsApp's countdown reaches 0: the banner and the feed ads come back.
        XsApp.getInstance().freeTime = 0
        // Posting startOrEnd false with freeTime already set to 0 must bring the banner back with
        // one child and make pos_2 available again.
        EventBus.getDefault().post(RewardVideoEvent(false))
        TestSupport.waitUntil(what = "banner back") { banner.childCount == 1 }
        assertNotNull(AppUtils.getAdBean("pos_2"))
    }
}
