/*
 * Sets up the settings rows in configViews and fills in the cache size in initDatas. The push
 * switch reads and writes a stored flag, and the upgrade row runs PromptDialog's check. The cache
 * row, after a confirmation, deletes every cached book and recomputes the size. The logout row,
 * after a confirmation, runs logout. Each close of the page plays a slide-out that pairs with the
 * slide-in started in start.
 */
package com.zalratec.hailiangxs.page.settings

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Switch
import android.widget.TextView
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.LoginResp
import com.zalratec.hailiangxs.bean.UserInfoResp
import com.zalratec.hailiangxs.commonViews.TitleView
import com.zalratec.hailiangxs.manager.BookCacheRecordManager
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.manager.ClickTracker
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.page.upgrade.PromptDialog
import com.zalratec.hailiangxs.rxjava.SimpleEasySubscriber
import com.zalratec.hailiangxs.utils.AppUtils
import com.zalratec.hailiangxs.utils.DialogUtils
import com.zalratec.hailiangxs.utils.ToastUtils
import java.util.Locale

/**
 * Settings (opened from the mine tab): the push switch, the manual upgrade check, the book cache
 * size and clearing, and logout, which clears the account and goes back to a guest login.
 */
class SettingActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_setting

    override fun getPageName() = "设置页面"

    override fun configViews() {
        findViewById<TitleView>(R.id.settingTitle).setOnClickLeftListener(object : TitleView.OnClickLeftListener {
            override fun onClickLeft() {
                finish()
            }
        })
        val push = findViewById<Switch>(R.id.swPushNotify)
        push.isChecked = CachePrefs.isSettingNotify()
        // Each toggle is written to storage at once; there is no separate save step.
        push.setOnCheckedChangeListener { _, checked -> CachePrefs.setSettingNotify(checked) }

        val update = findViewById<SettingsItemView>(R.id.sivCheckUpdate)
        update.setDesc("当前版本 " + XsApp.getInstance().versionName)
        update.setOnClickListener { PromptDialog.check(this, true) }

        val cache = findViewById<SettingsItemView>(R.id.sivClearCache)
        cache.setOnClickListener {
            DialogUtils.showConfirmDialog(this, "清除缓存", "确认清除全部已缓存的书籍？") { dialog, _ ->
                for (record in BookCacheRecordManager.getBookCacheInfos()) {
                    // Each record is deleted by its book id; the size shown afterwards is
                    // recomputed from whatever records remain.
                    BookCacheRecordManager.deleteCachedBook(record.bookId)
                }
                dialog.dismiss()
                showCacheSize()
                ToastUtils.show("清除成功")
            }
        }

        // Only an account (not a guest) can log out.
        val logout = findViewById<TextView>(R.id.tvLogout)
        logout.visibility = if (UserManager.isPhone()) View.VISIBLE else View.GONE
        logout.setOnClickListener {
            DialogUtils.showConfirmDialog(this, "退出登录", "确认退出当前账号？") { dialog, _ ->
                dialog.dismiss()
                logout()
            }
        }
    }

    override fun initDatas() {
        showCacheSize()
    }

    private fun showCacheSize() {
        // Record sizes are summed as bytes and shown in megabytes with two decimals, so 3,145,728
        // bytes gives "3.00M". Locale.ROOT keeps a dot as the decimal mark whatever the device
        // language.
        val bytes = BookCacheRecordManager.getBookCacheInfos().sumOf { it.size }
        findViewById<SettingsItemView>(R.id.sivClearCache)
            .setDesc(String.format(Locale.ROOT, "%.2fM", bytes / 1024.0 / 1024.0))
    }

    /** Clears the account, then logs in as a guest again so the shelf and mine tab show the guest. */
    private fun logout() {
        // The account is cleared before the guest login is sent; that login carries an empty
        // parameter map.
        UserManager.logout()
        showLoading()
        BookApi.getInstance().login(HashMap()).subscribe(object : SimpleEasySubscriber<LoginResp?>() {
            override fun onSuccess(resp: LoginResp?) {
                // Without a success code, no user is stored and no user info is fetched.
                if (!AppUtils.isSuccess(resp?.code)) return
                UserManager.userLogin(resp?.result)
                // This request starts inside the login's success, and the page does not wait for
                // it before closing.
                BookApi.getInstance().getUserInfo().subscribe(object : SimpleEasySubscriber<UserInfoResp>() {
                    override fun onSuccess(t: UserInfoResp) {
                        UserManager.saveUserInfo(t.result)
                        ClickTracker.setLoginChanged(false)
                    }
                })
            }

            override fun onFinish(result: Boolean, t: LoginResp?, exception: Throwable?) {
                // Hiding the loading and closing happen here rather than in onSuccess, so the
                // early return there does not leave the page open.
                hideLoading()
                finish()
            }
        })
    }

    override fun finish() {
        super.finish()
        // Plays the exit animation on every close, including the back arrow and the end of logout,
        // matching the enter animation set in start.
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }

    companion object {
        @JvmStatic
        fun start(context: Activity) {
            context.startActivity(Intent(context, SettingActivity::class.java))
            // The new page slides in from the right while the calling page stays in place.
            context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }
    }
}
