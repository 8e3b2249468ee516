/*
 * Tests the upgrade prompt and UpgradeService against StubServer, whose release call sets the
 * version it advertises; tearDown puts back 12100, "1.2.1", not forced. setUp clears the token and
 * cached init data so each test fetches its own. The helpers prompts and runStartedService are
 * internal to the package and are also used by UpgradeInstallTest.
 */
package com.zalratec.hailiangxs.page.upgrade

import android.app.Activity
import android.content.Intent
import android.view.View
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.TestSupport
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.bean.UpgradeBean
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.server.StubServer
import com.zalratec.hailiangxs.service.UpgradeService
import com.zalratec.hailiangxs.utils.FileUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Robolectric keeps every dialog shown in the test, dismissed ones included, so this also counts
 * prompts that were already closed.
 */
internal fun prompts() = ShadowDialog.getShownDialogs().filterIsInstance<PromptDialog>()

/** Runs the service the prompt started (Robolectric only records service starts). */
internal fun runStartedService() {
    // Takes started-service intents until one names UpgradeService, dropping any others. The
    // sequence ends at null, so first throws if none was started.
    val intent = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
        .first { it.component!!.className == UpgradeService::class.java.name }
    // startCommand(0, 1) passes flags 0 and start id 1, running onStartCommand with the recorded
    // intent.
    Robolectric.buildService(UpgradeService::class.java, intent).create().startCommand(0, 1)
}

/** The upgrade prompt (init data's upgrade_info), its download through UpgradeService and the hand-off to the installer. */
@RunWith(RobolectricTestRunner::class)
class PromptDialogTest {
    private lateinit var server: StubServer
    private val base get() = System.getProperty("xs.server.url")

    @Before fun setUp() {
        server = TestSupport.server()
        CachePrefs.setUserToken("")
        CachePrefs.setSysInit(null)
    }

    @After fun tearDown() = server.release(12100, "1.2.1", false)

    @Test fun failedDownloadClosesPrompt() {
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The version 12200 is above the served 12100. missing.apk is not served, so the download
        // fails.
        val prompt = PromptDialog(act, UpgradeBean().apply { version_code = 12200; force_upgrade = "1"; url = "$base/missing.apk" })
        prompt.show()
        prompt.findViewById<View>(R.id.tvUpdate).performClick()
        val download = ShadowDialog.getShownDialogs().filterIsInstance<DownloadDialog>().single()
        runStartedService()
        // A failed download closes both the prompt and the download dialog.
        TestSupport.waitUntil(what = "fail") { !prompt.isShowing }
        assertFalse(download.isShowing)
    }

    @Test fun packageCutOffEarlierIsDownloadedAgain() {
        val url = "$base/app.apk"
        // 6 shl 20 = 6,291,456 zero bytes are written at the path the service downloads to.
        val apk = FileUtils.getApkFile(url).apply { writeBytes(ByteArray(6 shl 20)) } // an earlier download stopped after 6 MB
        Robolectric.buildService(UpgradeService::class.java, Intent().putExtra("URL", url)).create().startCommand(0, 1)
        // shl binds tighter than <, so this checks for a file under 6 MB that ends with the served
        // version line. That shows the file was replaced, not extended.
        TestSupport.waitUntil(what = "new package") { apk.length() < 6 shl 20 && String(apk.readBytes()).endsWith("1.2.1 (12100)\n") }
        // Lets the service's remaining work finish before tearDown resets the server.
        TestSupport.settle()
    }

    @Test fun optionalUpgradeCanWaitAndSameVersionIsUpToDate() {
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        server.release(12101, "1.2.1.1", false)
        // Clears both the in-memory and the cached init data, so check sees only what fetchInit
        // loads.
        XsApp.getInstance().sysInitBean = null
        CachePrefs.setSysInit(null)
        fetchInit()
        PromptDialog.check(act, true)
        val prompt = prompts().single()
        // A non-forced prompt can be cancelled, and tvThink dismisses it.
        assertTrue(shadowOf(prompt).isCancelable)
        prompt.findViewById<View>(R.id.tvThink).performClick()
        assertFalse(prompt.isShowing)

        server.release(12100, "1.2.1", false)
        fetchInit()
        PromptDialog.check(act, true)
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast())
        // Still one prompt in total: the second check, at the served 12100, only showed the toast.
        assertEquals(1, prompts().size)
    }

    private fun fetchInit() {
        var done = false
        // The callback may run on another thread; the done flag lets waitUntil poll for it.
        com.zalratec.hailiangxs.api.BookApi.getInstance().initSystem().subscribe { XsApp.getInstance().sysInitBean = it.result; done = true }
        TestSupport.waitUntil(what = "init") { done }
    }
}
