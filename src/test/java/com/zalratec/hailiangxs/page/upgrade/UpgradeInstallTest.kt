package com.zalratec.hailiangxs.page.upgrade

import android.content.Intent
import android.os.Looper
import android.view.View
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.TestSupport
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.page.main.MainActivity
import com.zalratec.hailiangxs.utils.FileUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The forced upgrade through to the installer. StoragePaths keeps the first app's folders for the whole process, as on a
 * phone; Robolectric gives each test a new app folder, so it stands alone in a class of its own (each test class runs in a fresh JVM).
 */
@RunWith(RobolectricTestRunner::class)
class UpgradeInstallTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val base get() = System.getProperty("xs.server.url")
    /**
     * Each test instance starts its own stub server as the class is built.
     */
    private val server = TestSupport.server()

    @After fun tearDown() = server.release(12100, "1.2.1", false)

    @Test fun forcedNewerVersionOnMainScreenPromptsDownloadsAndInstalls() {
        // 12200 is newer than 12100, and the last argument makes it forced.
        server.release(12200, "1.2.2", true)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        TestSupport.waitUntil(what = "login and init data") { UserManager.isLogin() && XsApp.getInstance().sysInitBean != null }
        // Advances the looper 1200 ms; the prompt is expected only after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200))
        val prompt = prompts().single()
        assertTrue(prompt.isShowing)
        // A forced prompt cannot be cancelled and offers no "later" button.
        assertFalse(shadowOf(prompt).isCancelable)
        assertEquals(View.GONE, prompt.findViewById<View>(R.id.tvThink).visibility)
        prompt.findViewById<View>(R.id.tvUpdate).performClick()
        val download = ShadowDialog.getShownDialogs().filterIsInstance<DownloadDialog>().single()
        runStartedService()
        // Progress 100 means the download finished.
        TestSupport.waitUntil(what = "download") { download.progressBar.progress == 100 }
        // The saved APK holds the version text the server serves for 12200.
        assertTrue(String(FileUtils.getApkFile("$base/app.apk").readBytes()).contains("1.2.2 (12200)"))
        TestSupport.waitUntil(what = "installer") { shadowOf(app).peekNextStartedActivity() != null }
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The APK MIME type makes this intent open the package installer.
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(prompt.isShowing) // forced: stays until installed
    }

}
