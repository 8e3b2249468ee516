/*
 * Builds a logged-in start state before any screen exists: the guest login and the three shelf
 * joins go to the StubServer as raw HTTP calls, and the login result reaches UserManager before
 * the launcher activity is built. The loop then walks the started activities one at a time. Each
 * pass waits until the current screen either starts another activity or shows a splash ad. An ad
 * only advances the looper clock, while a started activity is built and becomes the current
 * screen. splashShown is shared between the loop and splashAdShowing, so an ad is reported only
 * once.
 */
package com.zalratec.hailiangxs

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.zalratec.hailiangxs.bean.LoginResp
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.page.main.MainActivity
import com.zalratec.hailiangxs.bean.support.ChangeTabEvent
import org.greenrobot.eventbus.EventBus
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The start command (not a test; surefire's default includes skip it):
 *   mvn -B test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false [-Dtab=1..5]
 * Starts the stand-in server, gives this device a guest account with three books on its server shelf
 * (a returning reader, beside the server's recommendation), starts the app from the manifest's
 * launcher intent, follows the started screens (splash ad, first-run gender chooser: skipped) to the
 * main screen, prints its views (and those of any dialog over it) and saves target/screens/main.png;
 * -Dtab=N also opens tab N as ChangeTabEvent numbers them
 * (1 shelf, 2 store, 3 category, 4 mine, 5 rank) and saves tab-N.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {

    @Test
    fun launch() {
        TestSupport.server()
        // A non-null empty map makes http send a POST with an empty form, and the token header is
        // sent as "" before any token exists; a missing result leaves login.result?.token null,
        // which again sends "".
        val login = Gson().fromJson(TestSupport.http("/api/user/login", null, emptyMap()), LoginResp::class.java)
        // The three joins are synchronous calls made one after another with the new guest's token.
        for (id in listOf(3, 2, 1)) TestSupport.http("/api/shelf/join", login.result?.token, mapOf("book_id" to "$id"))
        // This must run before the launcher activity is built so that the app's first screen
        // already sees a logged-in user.
        UserManager.userLogin(login.result)

        val app = RuntimeEnvironment.getApplication()
        // The !! throws here if the manifest declares no launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        println("application: ${app.javaClass.name}  launch intent: ${intent.component}")
        // setup() drives the activity through create, start and resume, so it is visible before
        // the loop inspects it.
        var activity: Activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        while (activity !is MainActivity) {
            val current = activity
            // waitUntil idles the main looper every 20 ms and fails the test after 15 s if neither
            // condition holds.
            TestSupport.waitUntil(15000, "a screen after ${current.javaClass.simpleName}") {
                shadowOf(current).peekNextStartedActivity() != null || splashAdShowing(current)
            }
            // With no started activity, only the splash condition can have ended the wait. idleFor
            // moves the looper clock 4 s so the ad's delayed steps run, and the loop re-waits on
            // the same screen. By then splashShown is set, so that second wait needs a started
            // activity.
            if (shadowOf(current).peekNextStartedActivity() == null) {
                println("${current.javaClass.simpleName}: splash ad showing")
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
                continue
            }
            // Unlike the peek above, nextStartedActivity removes the intent, so the next pass does
            // not see it again.
            val next = shadowOf(current).nextStartedActivity
            println("${current.javaClass.simpleName} -> ${next.component?.shortClassName}")
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            if (activity.javaClass.simpleName == "UserPrefsActivity") {
                activity.findViewById<View>(activity.resources.getIdentifier("mJumpTv", "id", app.packageName)).performClick()
            }
        }
        // Gives the main screen's network answers 1.5 s to arrive and be posted to the main thread
        // before the views are printed.
        TestSupport.settle(1500)
        show(activity, "main")
        // Only dialogs still showing are printed, indented one level under the main screen's tree.
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { println("dialog over it: ${it.javaClass.simpleName}"); dump(it.window!!.decorView, 1) }
        val tab = System.getProperty("tab")?.toIntOrNull()
        // A missing, non-numeric or out-of-range value such as -Dtab=7 skips the tab step
        // entirely.
        if (tab != null && tab in 1..5) {
            EventBus.getDefault().post(ChangeTabEvent(tab))
            TestSupport.settle(1500)
            show(activity, "tab-$tab")
        }
    }

    /**
     * Becomes true after the first ad is seen, so later waits ignore the container.
     */
    private var splashShown = false

    private fun splashAdShowing(a: Activity): Boolean {
        val root = a.findViewById<ViewGroup>(a.resources.getIdentifier("splashContainer", "id", a.packageName)) ?: return false
        // A container with fewer than two children counts as no ad.
        if (splashShown || root.childCount < 2) return false
        splashShown = true
        return true
    }

    private fun show(a: Activity, name: String) {
        val root = a.window.decorView
        dump(root, 0)
        // With the configured w360dp-h640dp-xhdpi qualifier (2x density), a full-screen decor view
        // gives a 720x1280 bitmap.
        val bmp = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        val file = File("target/screens/$name.png")
        file.parentFile?.mkdirs()
        // PNG is lossless, so the quality value 100 has no effect on the output.
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot ${root.width}x${root.height} -> ${file.absolutePath}")
    }

    private fun dump(v: View, depth: Int) {
        // GONE views are skipped together with their whole subtree, while INVISIBLE ones are still
        // printed.
        if (v.visibility == View.GONE) return
        // A name is looked up only for ids whose top byte is non-zero. For example, 0x7f0a0012
        // ushr 24 is 0x7f, so its entry name is printed. Small generated ids are left out, and a
        // failed lookup prints nothing.
        val id = if (v.id != View.NO_ID && v.id ushr 24 != 0) try { " #" + v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "" } else ""
        // Any TextView subclass, such as a Button or EditText, also gets its current text printed
        // in quotes.
        println("  ".repeat(depth) + v.javaClass.simpleName + id + ((v as? TextView)?.let { " \"${it.text}\"" } ?: ""))
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }
}
