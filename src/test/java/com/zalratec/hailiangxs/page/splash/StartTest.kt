/*
 * Covers the start path: the launcher entry, and a splash screen that loads init data and an ad
 * from the stub server. It then checks where the splash goes next, which depends on the stored
 * gender choice and on how the splash was opened. Before each test the three PrefsProvider stores
 * are cleared and the stub server is started. passSplash waits for an ad view or a started
 * activity, skips any ad, and returns the next intent.
 */
package com.zalratec.hailiangxs.page.splash

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.TestSupport
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.bean.AdInfoResp
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.page.main.MainActivity
import com.zalratec.hailiangxs.page.userPrefs.UserPrefsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import com.zalratec.hailiangxs.utils.PrefsProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun freshPrefs() = PrefsProvider.run { listOf(defaultPrefs, secondaryPrefs, mainCache) }.forEach { it.prefs.edit().clear().commit() }


    @Before
    fun server() {
        TestSupport.server()
    }

    /** Lets the splash load its data and its ad, skips the ad, and returns what it started. */
    private fun passSplash(splash: SplashActivity): Intent {
        val box = splash.findViewById<ViewGroup>(R.id.splashContainer)
        TestSupport.waitUntil(what = "splash ad or next screen") {
            // A second child in the container is taken as the ad view. Either condition ends the
            // wait.
            shadowOf(splash).peekNextStartedActivity() != null || box.childCount > 1
        }
        // The ad view's second child is clicked to skip it. With no ad there is nothing to skip.
        if (box.childCount > 1) (box.getChildAt(1) as ViewGroup).getChildAt(1).performClick()   // 跳过
        // Runs the posted navigation so that isFinishing and the started intent are set before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity
    }

    @Test
    fun appStartsFromTheManifestAtTheSplash() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, XsApp.getInstance())
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
    }

    @Test
    fun firstRunGoesThroughTheSplashAdToTheGenderChooser() {
        val next = passSplash(Robolectric.buildActivity(SplashActivity::class.java).setup().get())
        assertEquals(UserPrefsActivity::class.java.name, next.component!!.className)
        assertNotNull(XsApp.getInstance().sysInitBean)
        // The ad for position "pos_1" was fetched and cached on the app.
        assertNotNull(XsApp.getInstance().adCache!!["pos_1"])
    }

    @Test
    fun laterRunsGoToTheMainScreenWithThePushFollowUp() {
        // A stored choice of 0 makes the splash go to MainActivity instead of the chooser.
        CachePrefs.setCateSex(0)
        // launch only records an intent on the application. Building the splash from it carries
        // the "5" through to PUSH_EXTRAS.
        SplashActivity.launcher.launch(RuntimeEnvironment.getApplication(), "5")
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val next = passSplash(Robolectric.buildActivity(SplashActivity::class.java, started).setup().get())
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals("5", next.getStringExtra("PUSH_EXTRAS"))
    }

    @Test
    fun backToForegroundShowsOnlyTheAdThenCloses() {
        // A pre-filled ad cache gives the back-to-foreground splash an ad to show.
        XsApp.getInstance().adCache = hashMapOf("pos_1" to AdInfoResp.AdBean())
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
            Intent().putExtra("from", SplashActivity.BACK_TO_FOREGROUND)).setup().get()
        val box = splash.findViewById<ViewGroup>(R.id.splashContainer)
        TestSupport.waitUntil(what = "splash ad") { box.childCount > 1 }
        // Moves the clock 4 seconds ahead so the ad's display time runs out. The splash then
        // closes without starting anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun backToForegroundWithoutAnAdClosesAtOnce() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
            Intent().putExtra("from", SplashActivity.BACK_TO_FOREGROUND)).setup().get()
        // With no cached ad, the splash finishes during setup.
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
    }
}
