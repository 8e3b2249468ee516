/*
 * Drives the settings screen from the mine page, using MineSupport to reset state, open the mine
 * page and log in by phone. One test logs out through the confirmation dialog and checks that both
 * the page and UserManager show a guest. The other checks what a guest sees: the push switch, the
 * upgrade check and the cache size.
 */
package com.zalratec.hailiangxs.page.settings

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.Switch
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.TestSupport
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.page.main.mine.MineSupport
import com.zalratec.hailiangxs.page.main.mine.MineSupport.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    /**
     * Resets the shared login and prefs state so no test sees what an earlier one left.
     */
    @Before fun start() = MineSupport.reset()

    @Test fun logoutFromSettingsTurnsTheMinePageBackToAGuest() {
        val (main, mine) = MineSupport.openMine()
        MineSupport.phoneLogin(main, mine)
        mine.findViewById<View>(R.id.mSetting).performClick()
        val settings = MineSupport.started(main, SettingActivity::class.java)
        settings.findViewById<View>(R.id.tvLogout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitUntil(what = "settings closed") { settings.isFinishing }
        TestSupport.waitUntil(what = "guest on mine") { text(mine, R.id.mNameTv).startsWith("游客") }
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.mLoginBtn).visibility)
        // After logout the user is no longer a phone account but still holds a non-empty token.
        assertFalse(UserManager.isPhone())
        assertTrue(UserManager.getUserToken().isNotEmpty())
    }

    @Test fun guestSettingsOfferPushSwitchAndUpgradeCheckButNoLogout() {
        val (main, mine) = MineSupport.openMine()
        mine.findViewById<View>(R.id.mSetting).performClick()
        val settings = MineSupport.started(main, SettingActivity::class.java)
        assertEquals(View.GONE, settings.findViewById<View>(R.id.tvLogout).visibility)
        val push = settings.findViewById<Switch>(R.id.swPushNotify)
        // A fresh guest starts with push on. The click stores the new value at once, so no wait is
        // needed before reading CachePrefs.
        assertTrue(push.isChecked)
        push.performClick()
        assertFalse(CachePrefs.isSettingNotify())
        settings.findViewById<View>(R.id.sivCheckUpdate).performClick()
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast())
        // After the reset, the clear-cache row reports this size.
        assertEquals("0.00M", settings.findViewById<SettingsItemView>(R.id.sivClearCache).getDesc())
    }
}
