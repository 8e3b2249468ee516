/*
 * A full-width dialog with no title. Its row of star images sets the score, and its submit button
 * sends the trimmed text and the score through BookApi.addComment, handing the answer to
 * CommentPostSubscriber.
 */
package com.zalratec.hailiangxs.page.detail.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.utils.ToastUtils

/**
 * Writes a comment on the book: a 1-5 star score (five to start with) and the text. On success
 * RefreshCommentEvent(bookId) makes the screens showing the comments reload them.
 */
class CommentDialog(private val bookId: Int, context: Context) : Dialog(context) {

    /**
     * The score sent with the comment, from 1 to the number of star views. Taps change it; without
     * a tap it stays 5.
     */
    private var star = 5

    override fun onCreate(savedInstanceState: Bundle?) {
        // A window feature must be requested before setContentView for it to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_comment)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val stars = findViewById<LinearLayout>(R.id.mCommentStarsLl)
        for (i in 0 until stars.childCount) {
            stars.getChildAt(i).setOnClickListener {
                // Tapping the third star (i = 2) sets star to 3: views 0 to 2 show positive_star
                // and the rest show negative_star. Each child is cast to ImageView.
                star = i + 1
                for (k in 0 until stars.childCount)
                    (stars.getChildAt(k) as ImageView).setImageResource(if (k < star) R.drawable.positive_star else R.drawable.negative_star)
            }
        }
        findViewById<android.view.View>(R.id.mCommentSubmitTv).setOnClickListener { submit(it) }
    }

    private fun submit(button: android.view.View) {
        val content = findViewById<EditText>(R.id.mCommentEt).text.toString().trim()
        // Text that is empty or only whitespace is refused before any request is made.
        if (content.isEmpty()) {
            ToastUtils.show("请输入书评内容")
            return
        }
        BookApi.getInstance().addComment(bookId, content, star).subscribe(CommentPostSubscriber(this, button, bookId))
    }
}
