package com.zalratec.hailiangxs.page.main.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.TestSupport
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.page.login.LoginActivity
import com.zalratec.hailiangxs.page.main.MainActivity
import com.zalratec.hailiangxs.utils.PrefsProvider
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.atomic.AtomicLong

/** Shared steps of the mine-tab tests: the main screen on the mine tab, phone login through the screens. */
object MineSupport {
    /**
     * Start at 13900000000 plus a per-run offset (microseconds mod 1,000,000, times 100), so
     * numbers differ between runs. For example, an offset of 123456 starts at 13912345600. The
     * largest start is 13999999900, so numbers stay 11 digits.
     */
    private val nextTel = AtomicLong(13900000000L + (System.nanoTime() / 1000) % 1000000 * 100)

    /** A phone number no other test has used in this JVM. */
    fun newTel() = nextTel.incrementAndGet().toString()

    /**
     * Starts the server and empties the app's preferences: PrefsProvider keeps the first test's
     * SharedPreferences for the whole JVM, so logins and choices would carry over between tests.
     */
    fun reset() {
        TestSupport.server()
        for (p in listOf(PrefsProvider.defaultPrefs, PrefsProvider.secondaryPrefs, PrefsProvider.mainCache)) p.removeAll()
    }

    /** The main screen with the guest account from the server, switched to the mine tab. */
    fun openMine(): Pair<MainActivity, MineView> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Wait for both the token and the nickname, since the mine tab shows the name.
        TestSupport.waitUntil(what = "guest account") { UserManager.getUserToken().isNotEmpty() && UserManager.getUserInfo().nickname != null }
        main.findViewById<View>(R.id.mMineTabView).performClick()
        // Search the view tree by type to find the mine page.
        val mine = find(main.window.decorView) { it is MineView } as MineView
        TestSupport.waitUntil(what = "guest on mine") { text(mine, R.id.mNameTv).startsWith("游客") }
        return main to mine
    }

    fun find(v: View, match: (View) -> Boolean): View? {
        if (match(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), match)?.let { return it }
        return null
    }

    fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()
    fun text(act: Activity, id: Int) = act.findViewById<TextView>(id).text.toString()

    /** Builds the activity the [from] screen started last (asserting its class). */
    fun <T : Activity> started(from: Activity, cls: Class<T>): T {
        // nextStartedActivity removes the intent it returns, so each started intent can be read
        // only once.
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        // Building from the same intent passes its extras to the new activity.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Opens the login page from the mine tab and asks for a code for [tel]. */
    fun loginPageWithCode(main: MainActivity, mine: MineView, tel: String): LoginActivity {
        mine.findViewById<View>(R.id.mLoginBtn).performClick()
        val login = started(main, LoginActivity::class.java)
        login.findViewById<EditText>(R.id.mLoginTelEt).setText(tel)
        login.findViewById<View>(R.id.getCodeBt).performClick()
        // The label turns into the countdown once the code was sent; only then does codeFor(tel)
        // give the code.
        TestSupport.waitUntil(what = "code sent") { text(login, R.id.getCodeBt).startsWith("重新发送") }
        return login
    }

    /** Logs in by phone through the mine tab's login button, with the code the server sent. */
    fun phoneLogin(main: MainActivity, mine: MineView, tel: String = newTel()): String {
        val login = loginPageWithCode(main, mine, tel)
        login.findViewById<EditText>(R.id.mLoginCodeEt).setText(TestSupport.server().codeFor(tel))
        login.findViewById<View>(R.id.mLoginBtn).performClick()
        TestSupport.waitUntil(what = "login done") { login.isFinishing }
        // The display name is "书友" plus the last four digits of the 11-digit number.
        TestSupport.waitUntil(what = "account on mine") { text(mine, R.id.mNameTv) == "书友" + tel.substring(7) }
        return tel
    }
}
