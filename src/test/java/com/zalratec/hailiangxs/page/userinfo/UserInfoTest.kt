/*
 * Tests the profile screen opened from the mine page. It covers a nickname edit with its length
 * cap and result hand-back, an avatar picked from the gallery and uploaded, and guests being sent
 * to login. Robolectric only records started activities, so MineSupport.started builds them and
 * receiveResult feeds results back by hand. TestSupport.http reads the server's profile to confirm
 * what was saved.
 */
package com.zalratec.hailiangxs.page.userinfo

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.zalratec.hailiangxs.commonViews.BottomDialog
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import java.io.File
import android.widget.EditText
import android.widget.TextView
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.TestSupport
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.page.login.LoginActivity
import com.zalratec.hailiangxs.page.main.mine.MineSupport
import com.zalratec.hailiangxs.page.main.mine.MineSupport.text
import com.zalratec.hailiangxs.page.settings.SettingsItemView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UserInfoTest {
    @Before fun start() = MineSupport.reset()

    @Test fun nicknameEditedWithinItsLimitIsSavedAndShownOnMine() {
        val (main, mine) = MineSupport.openMine()
        MineSupport.phoneLogin(main, mine)
        mine.findViewById<View>(R.id.mUserInfo).performClick()
        val info = MineSupport.started(main, UserInfoActivity::class.java)
        val name = info.findViewById<SettingsItemView>(R.id.mNameTv)
        // The profile loads asynchronously, so this waits until the name row shows the loaded
        // nickname.
        TestSupport.waitUntil(what = "profile") { name.getDesc().startsWith("书友") }
        assertEquals(UserManager.getUserInfo().uid.toString(), info.findViewById<SettingsItemView>(R.id.mIDTv).getDesc())

        name.performClick()
        val edit = MineSupport.started(info, UpDateUserInfoActivity::class.java)
        val box = edit.findViewById<EditText>(R.id.updateContentEt)
        box.setText("")
        // Each character goes in as its own insertion so the length limit sees every one. Of the
        // 12 characters, the 12th is rejected, leaving 11, and the limit toast shows.
        for (c in "读书人甲乙丙丁戊己庚辛壬") box.text.append(c) // 12 characters, typed one by one
        assertEquals("读书人甲乙丙丁戊己庚辛", box.text.toString())
        assertEquals("你输入的字数已经超过了限制！", ShadowToast.getTextOfLatestToast())
        (MineSupport.find(edit.window.decorView) { it is TextView && it.text == "保存" } as View).performClick()
        // The edit screen returns result code 11, which the next line hands back to the info
        // screen by hand.
        assertEquals(11, shadowOf(edit).resultCode)
        shadowOf(info).receiveResult(edit.intent, 11, shadowOf(edit).resultIntent)
        assertEquals("读书人甲乙丙丁戊己庚辛", name.getDesc())

        // mSaveBtn sends the profile to the server, and the screen finishes once that succeeds.
        info.findViewById<View>(R.id.mSaveBtn).performClick()
        TestSupport.waitUntil(what = "saved") { info.isFinishing }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        assertEquals("读书人甲乙丙丁戊己庚辛", TestSupport.http("/api/user/info", UserManager.getUserToken())["result"].asJsonObject["nickname"].asString)
        TestSupport.waitUntil(what = "new name on mine") { text(mine, R.id.mNameTv) == "读书人甲乙丙丁戊己庚辛" }
    }

    @Test fun avatarFromTheGalleryIsUploadedAndSaved() {
        val (main, mine) = MineSupport.openMine()
        MineSupport.phoneLogin(main, mine)
        // Granting storage read access lets the gallery option go straight to the picker.
        shadowOf(main.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        mine.findViewById<View>(R.id.mUserInfo).performClick()
        val info = MineSupport.started(main, UserInfoActivity::class.java)
        info.findViewById<View>(R.id.mHeadLayout).performClick()
        (ShadowDialog.getLatestDialog() as BottomDialog).findViewById<View>(R.id.tv_open_gallery).performClick()
        val pick = shadowOf(info).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // A small file in the cache dir serves as the picked image.
        val photo = File(info.cacheDir, "photo.png").apply { writeBytes(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 1, 2, 3)) }
        // Answers the pick with RESULT_OK and a file Uri, which starts the upload.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        TestSupport.waitUntil(what = "avatar saved") { ShadowToast.getTextOfLatestToast() == "头像上传成功" }
        val avatar = TestSupport.http("/api/user/info", UserManager.getUserToken())["result"].asJsonObject["avatar"].asString
        assertTrue(avatar.contains("/upload/"))
        // The stored user info holds the same avatar path the server saved.
        assertEquals(avatar, UserManager.getUserInfo().avatar)
    }

    @Test fun aGuestIsSentToLogin() {
        val (main, mine) = MineSupport.openMine()
        mine.findViewById<View>(R.id.mUserInfo).performClick()
        // A guest tapping the profile row is sent to LoginActivity instead.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
