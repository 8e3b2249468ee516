/*
 * Turns a push click into app state and navigation. updateShuJia either marks a shelf book as
 * updated or flags a support reply, and openNotification records the push fields and routes to a
 * page by type. The type codes are compared as the string values read from the push data.
 * Navigation depends on whether MainActivity is already in the back stack; if it is not, the
 * splash screen is started with the type instead.
 */
package com.zalratec.hailiangxs.page.push

import android.app.Activity
import android.content.Context
import com.blankj.utilcode.util.ActivityUtils
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.bean.support.ChangeTabEvent
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.manager.ClickTracker
import com.zalratec.hailiangxs.page.detail.BookDetailActivity
import com.zalratec.hailiangxs.page.feedback.FeedbackListActivity
import com.zalratec.hailiangxs.page.main.MainActivity
import com.zalratec.hailiangxs.page.splash.SplashActivity
import com.zalratec.hailiangxs.page.website.WebsiteActivity
import org.greenrobot.eventbus.EventBus

/**
 * 推送统一常量和工具类
 */
object PushUtils {
    const val TYPE_NEW_BOOK = "1" //新书
    const val TYPE_UPDATE_BOOK = "2" //更新
    const val TYPE_FEEDBACK = "5" //客服回复
    const val TYPE_H5 = "7" //通知H5

    /**
     * Every openNotification call overwrites these with the latest push's id, link and title, and
     * they keep those values after the call returns.
     */
    var push_id = "0"
    var push_jump_url = ""
    var push_title = ""

    /**
     * 更新书架
     */
    fun updateShuJia(type: String, id: String, chapter_name: String) {
        if (type == TYPE_UPDATE_BOOK) {//更新
            if (id.isNotEmpty()) {
                // Uses the in-memory shelf, but if it is empty, reloads it from CachePrefs and
                // stores it back on the app, so the loop edits the same list that is saved
                // afterwards.
                var books = XsApp.getInstance().shuJiaList
                if (books.isEmpty()) {
                    val shuJiaBooks = CachePrefs.getShujiaBooks()
                    if (shuJiaBooks != null && shuJiaBooks.size > 0) {
                        XsApp.getInstance().shuJiaList = shuJiaBooks
                        books = XsApp.getInstance().shuJiaList
                    }
                }

                for (i in books.indices) {
                    // Matches on the book id as text and updates only the first matching book; it
                    // then saves the whole shelf and sends a notification. Example: type "2" with
                    // id "42" sets has_new to 1 on the book whose book_id is 42, and an empty
                    // chapter_name leaves its old chapter name in place.
                    if (books[i].book_id.toString() == id) {//更新书架有更新的状态
                        books[i].has_new = 1

                        if (chapter_name.isNotEmpty()) {
                            books[i].chapter_new_name = chapter_name
                        }

                        //缓存更改后的书架数据
                        CachePrefs.setShujiaBooks(XsApp.getInstance().shuJiaList)
                        ClickTracker.notifyShelfChanged()
                        break
                    }
                }
            }
        } else if (type == TYPE_FEEDBACK) {//客服回复
            ClickTracker.notifyFeedback(1)
            CachePrefs.setFeedbackNotify(true)
        }
    }

    /**
     * 点击统一打开通知
     */
    fun openNotification(context: Context, type: String, id: String, jump_url: String, title: String) {
        push_id = id
        push_jump_url = jump_url
        push_title = title

        // When MainActivity is running, it is launched first and the type then chooses a further
        // page; an unrecognised type only shows MainActivity.
        if (ActivityUtils.isActivityExistsInStack(MainActivity::class.java)) {//主页面是否被启动
            MainActivity.launch(context)
            when(type) {
                TYPE_NEW_BOOK -> {//新书
                    if (id.isNotEmpty()) {
                        BookDetailActivity.launcher.launch(context, id.toInt())
                    }
                }
                TYPE_UPDATE_BOOK ->//更新
                {
                    MainActivity.launch(context, type)
                    EventBus.getDefault().post(ChangeTabEvent(1))
                }
                TYPE_FEEDBACK -> {//客服回复
                    if (context is Activity) FeedbackListActivity(context) else MainActivity.launch(context, type)
                }
                TYPE_H5 -> {//跳转H5 (a receiver context is no Activity: MainActivity opens the page)
                    if (context is Activity) WebsiteActivity.start(context, jump_url, title) else MainActivity.launch(context, type)
                }
            }
        } else {
            SplashActivity.launcher.launch(context, type)
        }

        // Finishes the calling activity, such as the push landing page, after navigation has been
        // started.
        if (context is Activity) {
            context.finish()
        }
    }
}
