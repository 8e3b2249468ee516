/*
 * Exercises phone and QQ login through LoginActivity against the test server, using MineSupport to
 * open the mine tab and request codes. Successful logins are checked through UserManager.isPhone,
 * through the name and coins on the still-open mine view, and through the last-login record in
 * CachePrefs. Failure paths check the toast text and that the page stays open while the user
 * remains a guest. The countdown test moves the main looper's virtual clock forward instead of
 * sleeping. Another test first logs the same number in under a second token, so the login has to
 * pass through the replace confirmation.
 */
package com.zalratec.hailiangxs.page.login

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Before fun start() = MineSupport.reset()

    @Test fun phoneLoginShowsTheAccountOnTheMinePage() {
        val (main, mine) = MineSupport.openMine()
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.mLoginBtn).visibility)
        val tel = MineSupport.phoneLogin(main, mine)
        assertEquals(View.GONE, mine.findViewById<View>(R.id.mLoginBtn).visibility)
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.ivEditInfo).visibility)
        assertTrue(UserManager.isPhone())
        // The coins are fetched straight from the server's mine endpoint with the same token, so
        // the expected text follows whatever the server granted.
        val coins = TestSupport.http("/api/user/mine", UserManager.getUserToken())["result"].asJsonObject["k_coin"].asString
        TestSupport.waitUntil(what = "coins") { text(mine, R.id.mCionNumTv) == coins }
        // The last-login record keeps the platform name and the number used, as read back here.
        assertEquals("Phone", CachePrefs.getLastLoginInfo().platName)
        assertEquals(tel, CachePrefs.getLastLoginInfo().tel)
    }

    @Test fun wrongCodeShowsTheServerMessageAndStaysAGuest() {
        val (main, mine) = MineSupport.openMine()
        val tel = MineSupport.newTel()
        val login = MineSupport.loginPageWithCode(main, mine, tel)
        // Picks a code that always differs from the one the server issued for this number.
        val wrong = if (TestSupport.server().codeFor(tel) == "000000") "111111" else "000000"
        login.findViewById<EditText>(R.id.mLoginCodeEt).setText(wrong)
        login.findViewById<View>(R.id.mLoginBtn).performClick()
        TestSupport.waitUntil(what = "error toast") { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertFalse(login.isFinishing)
        assertFalse(UserManager.isPhone())
    }

    @Test fun malformedNumberIsRefusedAndTheCountdownRunsSixtySeconds() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // A fresh page with no earlier login hides the last-login tip.
        assertEquals(View.GONE, login.findViewById<View>(R.id.llLastTip).visibility)
        // Five digits fail the local number check. The toast is read at once, without waiting, and
        // the button keeps its first label.
        login.findViewById<EditText>(R.id.mLoginTelEt).setText("12345")
        login.findViewById<View>(R.id.getCodeBt).performClick()
        assertEquals("不是有效的手机号码", ShadowToast.getTextOfLatestToast())
        assertEquals("获取验证码", text(login, R.id.getCodeBt))

        val tel = MineSupport.newTel()
        login.findViewById<EditText>(R.id.mLoginTelEt).setText(tel)
        login.findViewById<View>(R.id.getCodeBt).performClick()
        TestSupport.waitUntil(what = "code sent") { text(login, R.id.getCodeBt).startsWith("重新发送") }
        val code = TestSupport.server().codeFor(tel)
        // Idling 10 of the 60 seconds leaves 50, hence the label 重新发送50s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals("重新发送50s", text(login, R.id.getCodeBt))
        login.findViewById<View>(R.id.getCodeBt).performClick() // ignored while counting down
        TestSupport.settle(300)
        // The server still holds the same code for the number, so the click during the countdown
        // sent no new request.
        assertEquals(code, TestSupport.server().codeFor(tel))
        // 51 more seconds add up to 10 + 51 = 61, past the 60-second countdown, so the button
        // label reverts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51))
        assertEquals("获取验证码", text(login, R.id.getCodeBt))
    }

    @Test fun anAccountLiveOnAnotherDeviceIsReplacedAfterTheConfirm() {
        val tel = MineSupport.newTel()
        // A separate token from a bare login call requests a code and logs the number in over raw
        // HTTP. This leaves the account live elsewhere before the app tries the same number.
        val other = TestSupport.http("/api/user/login", null, emptyMap())["result"].asJsonObject["token"].asString
        TestSupport.http("/api/user/code", other, mapOf("tel" to tel, "type" to "1"))
        TestSupport.http("/api/user/login", other, mapOf("account" to tel, "verify_code" to TestSupport.server().codeFor(tel)))

        val (main, mine) = MineSupport.openMine()
        val login = MineSupport.loginPageWithCode(main, mine, tel)
        login.findViewById<EditText>(R.id.mLoginCodeEt).setText(TestSupport.server().codeFor(tel))
        login.findViewById<View>(R.id.mLoginBtn).performClick()
        // Waits for the confirmation AlertDialog rather than the request's ProgressDialog. Until
        // it is accepted, the user is still a guest.
        TestSupport.waitUntil(what = "replace dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it !is ProgressDialog }?.isShowing == true }
        assertFalse(UserManager.isPhone())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitUntil(what = "login done") { login.isFinishing }
        assertTrue(UserManager.isPhone())
        // The account name is 书友 followed by the number from index 7 on; for example, 13900000123
        // gives 书友0123.
        TestSupport.waitUntil(what = "account on mine") { text(mine, R.id.mNameTv) == "书友" + tel.substring(7) }
    }

    @Test fun qqLoginGoesThroughAuthoriseAndThirdLogin() {
        val (main, mine) = MineSupport.openMine()
        mine.findViewById<View>(R.id.mLoginBtn).performClick()
        val login = MineSupport.started(main, LoginActivity::class.java)
        // The QQ icon runs the authorise and third-party login steps without further input, so the
        // test only waits for the page to finish.
        login.findViewById<View>(R.id.qqLoginIv).performClick()
        TestSupport.waitUntil(what = "qq login done") { login.isFinishing }
        assertTrue(UserManager.isPhone())
        // A QQ login is expected to record platform_type 2 and to show the login-type icon on the
        // mine page.
        assertEquals(2, UserManager.getLoginInfo().platform_type)
        TestSupport.waitUntil(what = "qq user on mine") { text(mine, R.id.mNameTv).startsWith("QQ用户") }
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.mLoginTypeIv).visibility)
    }
}
