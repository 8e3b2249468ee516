/*
 * Shows one book's hot and newest comments in a pull-to-refresh list, fetching newest comments in
 * pages keyed by the id of the last comment already loaded. The book id arrives as an intent
 * extra, is read in getLayoutId and is used for every request and by the adapter built in
 * configViews. initDatas, refresh and a matching RefreshCommentEvent reload both lists from the
 * start, while load more only appends newest comments. The bottom view opens a CommentDialog for
 * the same book.
 */
package com.zalratec.hailiangxs.page.detail.moreComment

import android.app.Activity
import android.content.Intent
import android.view.View
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.GetCommentsResp
import com.zalratec.hailiangxs.bean.support.RefreshCommentEvent
import com.zalratec.hailiangxs.commonViews.RefreshLoadLayout
import com.zalratec.hailiangxs.commonViews.TitleView
import com.zalratec.hailiangxs.page.detail.dialog.CommentDialog
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_more_comment.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MoreCommentActivity : BaseActivity() {
    companion object {
        val BOOK_ID = "BOOK_ID"

        /**
         * Lets callers write MoreCommentActivity(activity, id); a null id returns without starting
         * anything.
         */
        operator fun invoke(context: Activity, bookId: Int?) {
            bookId ?: return
            with(context) {
                startActivity(Intent(context, MoreCommentActivity::class.java).putExtra(BOOK_ID, bookId))
                overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }
        }
    }

    private var mBookId: Int = 0
    private var mMoreCommentAdapter: MoreCommentAdapter? = null

    override fun getLayoutId(): Int {
        // mBookId is set here from the extra and stays 0 when the extra is missing.
        mBookId = intent.getIntExtra(BOOK_ID, 0)
        return R.layout.activity_more_comment
    }

    override fun configViews() {
        mMoreCommentAdapter = MoreCommentAdapter(this, mBookId, mMoreCommentRv)
        mMoreCommentRv.adapter = mMoreCommentAdapter
        mMoreCommentContainer.setRefreshLoadListener(object : RefreshLoadLayout.RefreshLoadListener {
            override fun onRefresh() {
                getNewComments(0)
                getHotComments()
                // stopLoading runs 600 ms later whether or not either request has answered.
                mMoreCommentContainer.postDelayed({ mMoreCommentContainer.stopLoading() }, 600)
            }

            override fun onLoadMore() {
                // The cursor is the id of the last loaded new comment; with none loaded it is 0,
                // so getNewComments treats this call as a refresh and replaces the slot.
                getNewComments(mMoreCommentAdapter?.getLastCid() ?: 0)
                mMoreCommentContainer.postDelayed({ mMoreCommentContainer.stopLoading() }, 600)
            }
        })
        mMoreCommentTitleView.setOnClickLeftListener(object : TitleView.OnClickLeftListener {
            override fun onClickLeft() {
                finish()
            }
        })

        mBottomView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                CommentDialog(mBookId, this@MoreCommentActivity).show()
            }
        })
    }

    override fun initDatas() {
        getHotComments()
        getNewComments(0)
    }

    private fun getHotComments() {
        BookApi.getInstance().getHotComments(mBookId)
                .subscribe(object : ResponseSubscriber<GetCommentsResp>() {
                    override fun onSuccess(getCommentsResp: GetCommentsResp) {
                        if (getCommentsResp.code == 200) {
                            mMoreCommentAdapter?.setHotComments(getCommentsResp.rows)
                        }
                    }
                })
    }

    private fun getNewComments(lastCid: Int) {
        BookApi.getInstance().getNewComments(mBookId, lastCid)
                .subscribe(object : ResponseSubscriber<GetCommentsResp>() {
                    override fun onSuccess(getCommentsResp: GetCommentsResp) {
                        if (getCommentsResp.code == 200) {
                            // getLastCid is read before this page is stored, so the end toast
                            // appears only when a later page comes back empty; an empty first load
                            // shows nothing, and null rows never match size 0.
                            if (getCommentsResp.rows?.size == 0 && mMoreCommentAdapter?.getLastCid() != 0) {
                                ToastUtils.show("\u5df2\u7ecf\u5230\u5e95\u90e8\u4e86~")
                            }

                            // A cursor of 0 replaces the newest comments, and any other cursor
                            // appends the page after those already shown.
                            if (lastCid == 0) {
                                mMoreCommentAdapter?.setNewComments(getCommentsResp.rows)
                            } else {
                                mMoreCommentAdapter?.addNewComments(getCommentsResp.rows)
                            }
                        }
                    }
                })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshComment(event: RefreshCommentEvent) {
        // Events for other books are ignored; a match reloads hot comments and the first page of
        // newest comments.
        if (event.bookId == mBookId) {
            getHotComments()
            getNewComments(0)
        }
    }

    override fun getPageName(): String {
        return "\u66f4\u591a\u8bc4\u8bba\u9875\u9762"
    }

    override fun finish() {
        // Adds the exit animation to every finish call, including the one from the title bar's
        // left button.
        super.finish()
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }
}
