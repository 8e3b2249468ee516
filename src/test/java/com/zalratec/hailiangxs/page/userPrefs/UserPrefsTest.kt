/*
 * Tests UserPrefsActivity, which stores the gender choice in CachePrefs. Catcher counts
 * RankChangeEvents on the EventBus. On first run the chooser refuses to close until a choice is
 * made, then saves it and opens MainActivity. Later runs show a toggle that posts the event only
 * when the value actually changes.
 */
package com.zalratec.hailiangxs.page.userPrefs

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.bean.RankChangeEvent
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.page.main.MainActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import com.zalratec.hailiangxs.page.main.mine.MineSupport
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserPrefsTest {
    class Catcher {
        var changes = 0
        @Subscribe fun on(e: RankChangeEvent) { changes++ }
    }

    /**
     * Registered when the test instance is built. stop unregisters it so counts never carry into
     * another test.
     */
    private val catcher = Catcher().also { EventBus.getDefault().register(it) }

    @Before fun start() = MineSupport.reset()

    @After fun stop() = EventBus.getDefault().unregister(catcher)

    @Test fun firstRunChoiceSavesThePreferenceAndOpensTheMainScreen() {
        // With no stored choice, the value reads as -1.
        assertEquals(-1, CachePrefs.getCateSex())
        val prefs = Robolectric.buildActivity(UserPrefsActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, prefs.findViewById<View>(R.id.gifLayout).visibility)
        // Closing is refused before a choice, so finish leaves the activity running.
        prefs.finish() // refused until a choice is made
        assertTrue(!prefs.isFinishing)
        prefs.findViewById<View>(R.id.gifGirl).performClick()
        assertEquals(0, CachePrefs.getCateSex())
        assertEquals(MainActivity::class.java.name, shadowOf(prefs).nextStartedActivity.component!!.className)
        assertTrue(prefs.isFinishing)
    }

    @Test fun firstRunChooserShowsBothChoicesAsWordsOnShapesOfTwoColours() {
        val prefs = Robolectric.buildActivity(UserPrefsActivity::class.java).setup().get()
        val boy = prefs.findViewById<TextView>(R.id.gifBoy)
        val girl = prefs.findViewById<TextView>(R.id.gifGirl)
        assertEquals("男生" to "女生", boy.text.toString() to girl.text.toString())
        // Compares the fill colours of the two GradientDrawable backgrounds.
        assertNotEquals((boy.background as GradientDrawable).color, (girl.background as GradientDrawable).color)
    }

    @Test fun laterToggleTellsTheRanksOnlyWhenItChanged() {
        // Girl is 0, so a stored 1 is the value that the boy option keeps.
        CachePrefs.setCateSex(1)
        val same = Robolectric.buildActivity(UserPrefsActivity::class.java).setup().get()
        same.findViewById<View>(R.id.mBoyLayout).performClick()
        same.finish()
        // Clicking the option already chosen posts no event.
        assertEquals(0, catcher.changes)

        val prefs = Robolectric.buildActivity(UserPrefsActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, prefs.findViewById<View>(R.id.checkLayout).visibility)
        prefs.findViewById<View>(R.id.mGirlLayout).performClick()
        prefs.finish()
        assertEquals(0, CachePrefs.getCateSex())
        // Exactly one event for the change from 1 to 0.
        assertEquals(1, catcher.changes)
    }
}
