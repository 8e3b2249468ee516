package com.zalratec.hailiangxs.page.detail.dialog

import android.app.Dialog
import android.view.View
import com.zalratec.hailiangxs.bean.Base
import com.zalratec.hailiangxs.bean.support.RefreshCommentEvent
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.utils.ToastUtils
import org.greenrobot.eventbus.EventBus

/**
 * The answer to a posted comment or reply: the server's message is shown; success (code 200) makes the comment
 * lists reload and closes the dialog. The send button stays off while the request runs.
 */
class CommentPostSubscriber(private val dialog: Dialog, private val button: View, private val bookId: Int) :
        ResponseSubscriber<Base>() {
    init {
        // The button is disabled when the subscriber is built, so repeated taps can't post twice
        // while the request runs.
        button.isEnabled = false
    }

    override fun onSuccess(t: Base?) {
        ToastUtils.show(t?.message)
        // On any other code, the dialog stays open and the text is kept.
        if (t?.code == 200) {
            EventBus.getDefault().post(RefreshCommentEvent(bookId))
            dialog.dismiss()
        }
    }

    override fun onFail(message: String?) = ToastUtils.show(message)

    override fun onFinish(success: Boolean, t: Base?, e: Throwable?) {
        // Runs after success and failure alike, so the button comes back either way.
        button.isEnabled = true
    }
}
