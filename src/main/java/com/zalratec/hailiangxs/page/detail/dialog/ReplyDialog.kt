/*
 * Dialog for typing a reply. It shows the target's nickname in the hint and sends the trimmed text
 * through BookApi.replyComment, while CommentPostSubscriber handles the answer and the send
 * button.
 */
package com.zalratec.hailiangxs.page.detail.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.utils.ToastUtils

/**
 * Replies to a comment (beUserId null) or to one of its replies (beUserId = that reply's user),
 * the box hinting "回复 nickname". On success RefreshCommentEvent(bookId) reloads the comments.
 */
class ReplyDialog(
    private val bookId: Int,
    private val commentId: Int?,
    private val beUserId: Int?,
    private val nickname: String?,
    context: Context
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_reply)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A null nickname leaves just "回复 " as the hint.
        findViewById<EditText>(R.id.mReplyEt).hint = "回复 ${nickname ?: ""}"
        findViewById<View>(R.id.mReplySubmitTv).setOnClickListener { submit(it) }
    }

    private fun submit(button: View) {
        val content = findViewById<EditText>(R.id.mReplyEt).text.toString().trim()
        // Text that is empty or only whitespace is refused before any request is made.
        if (content.isEmpty()) {
            ToastUtils.show("请输入回复内容")
            return
        }
        // A null commentId is sent as 0. beUserId is passed on as given, so it is null for a reply
        // to the comment itself.
        BookApi.getInstance().replyComment(bookId, commentId ?: 0, beUserId, content).subscribe(CommentPostSubscriber(this, button, bookId))
    }
}
