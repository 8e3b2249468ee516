package com.zalratec.hailiangxs.page.videoad

import android.content.Intent
import com.zalratec.hailiangxs.TestSupport
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.LoginResp
import com.zalratec.hailiangxs.bean.RetroactiveEvent
import com.zalratec.hailiangxs.bean.RewardVideoEvent
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import com.zalratec.hailiangxs.utils.PrefsProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FullScreenVideoActivityTest {
    @Before
    fun freshPrefs() = PrefsProvider.run { listOf(defaultPrefs, secondaryPrefs, mainCache) }.forEach { it.prefs.edit().clear().commit() }


    class Catcher {
        val events = mutableListOf<Any>()
        @Subscribe fun on(e: RetroactiveEvent) { events.add(e) }
        @Subscribe fun on(e: RewardVideoEvent) { events.add(e) }
    }

    private val catcher = Catcher()

    @Before
    fun setUp() {
        TestSupport.server()
        EventBus.getDefault().register(catcher)
    }

    @After
    fun tearDown() = EventBus.getDefault().unregister(catcher)

    private fun play(tag: String) = Robolectric.buildActivity(FullScreenVideoActivity::class.java,
        Intent().putExtra("tag", tag).putExtra("bookId", 3)).setup().get()

    @Test
    fun signVideoGoesOnWithTheMakeUpSignIn() {
        val activity = play("sign")
        TestSupport.waitUntil(what = "video end") { activity.isFinishing }
        assertEquals(1, catcher.events.filterIsInstance<RetroactiveEvent>().size)
    }

    @Test
    fun restVideoRenewsTheAdFreeTime() {
        BookApi.getInstance().login(HashMap()).subscribe(object : ResponseSubscriber<LoginResp>() {
            override fun onSuccess(t: LoginResp?) = UserManager.userLogin(t?.result)
        })
        TestSupport.waitUntil(what = "guest login") { UserManager.isLogin() }
        val activity = play("readRest")
        TestSupport.waitUntil(what = "free time answer") { catcher.events.isNotEmpty() }
        assertTrue(activity.isFinishing)
        assertTrue((catcher.events.single() as RewardVideoEvent).startOrEnd)
    }
}
