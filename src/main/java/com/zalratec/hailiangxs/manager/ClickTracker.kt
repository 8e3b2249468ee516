package com.zalratec.hailiangxs.manager

import com.zalratec.hailiangxs.bean.AccChangeEvent
import com.zalratec.hailiangxs.bean.FeedBackFlagEvent
import com.zalratec.hailiangxs.bean.FenLeiRefreshEvent
import com.zalratec.hailiangxs.bean.LoginInOrOutEvent
import com.zalratec.hailiangxs.bean.RefreshCoinEvent
import com.zalratec.hailiangxs.bean.UpdateBookFlagEvent
import com.zalratec.hailiangxs.bean.UpdateShuJiaEvent
import org.greenrobot.eventbus.EventBus

/**
 * Tells the screens that something changed, by posting the EventBus event they subscribe to.
 */
object ClickTracker {
    /** A store module asks for a new batch of books (换一换). */
    class ChangeDataEvent(val typeId: Int, val moduleType: Int, val moduleName: String?)

    /** Download progress (0..100) of the font with this key. */
    class FontProgressEvent(val fontKey: String, val progress: Int)

    /**
     * Every method posts to EventBus's default instance, which delivers only to subscribers
     * registered with it.
     */
    fun post(event: Any) = EventBus.getDefault().post(event)

    /** Feedback marker on the mine tab: 1 shows it, anything else hides it. */
    fun notifyFeedback(flag: Int) = post(FeedBackFlagEvent(flag))

    /**
     * Same as notifyFeedback.
     */
    fun track(flag: Int) = notifyFeedback(flag)

    fun report(flag: Int) = notifyFeedback(flag)

    /**
     * Any positive count shows the marker. Zero or a negative count hides it.
     */
    fun setFeedbackReplyCount(count: Int) = notifyFeedback(if (count > 0) 1 else 0)

    fun setLoginChanged(isLogin: Boolean) = post(LoginInOrOutEvent(isLogin))

    /**
     * Same as setLoginChanged.
     */
    fun setLogin(isLogin: Boolean) = setLoginChanged(isLogin)

    fun onUserInfoChanged() = post(AccChangeEvent())

    fun notifyShelfChanged() {
        post(UpdateShuJiaEvent())
        post(UpdateBookFlagEvent())
    }

    /** The reading preference (1 boy, 0 girl) was saved; the category page reloads for it. */
    fun syncSex(sex: Int) = post(FenLeiRefreshEvent())

    fun reportReadProfit() = post(RefreshCoinEvent())

    fun changeData(typeId: Int, moduleType: Int, moduleName: String?) = post(ChangeDataEvent(typeId, moduleType, moduleName))

    /**
     * progress is passed on as given. Nothing here keeps it within 0..100.
     */
    fun reportProgress(fontKey: String, progress: Int) = post(FontProgressEvent(fontKey, progress))
}
