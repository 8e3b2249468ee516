/*
 * Lists the user's past feedback and any service replies in a pull-to-refresh, load-more list
 * fetched page by page from BookApi. page_index is the state shared by getRecordList and
 * updateData: a refresh resets it to 1, and each accepted page moves it on by one. The first load
 * fills the adapter at once, while later refreshes and load-mores apply their data after a 600 ms
 * delay. The header image opens the feedback dialog, whose submit callback calls getRecordList
 * here. Opening the screen clears the stored reply count and notify flag.
 */
package com.zalratec.hailiangxs.page.feedback

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.StatLabels
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.FeedBackResp
import com.zalratec.hailiangxs.bean.FeedBackResp.FeedBackResult.FeedBackBean
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.manager.ClickTracker
import com.zalratec.hailiangxs.utils.AppUtils
import com.zalratec.hailiangxs.utils.DialogUtils
import com.zalratec.hailiangxs.utils.image.ImageLoader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_feedbacklist.*

class FeedbackListActivity : BaseActivity() {

    // Next page number to request, 0 until the first getRecordList sets it to 1.
    private var page_index = 0
    private val mAdapter = FeedBackAdapter()

    override fun getLayoutId(): Int {
        return R.layout.activity_feedbacklist
    }

    override fun configViews() {

        mTitleBar.setOnClickLeftListener{finish()}
        feedbackImg.setOnClickListener{
            DialogUtils.showFeedbackDialog(this)
            XsApp.getInstance().trackEventWithLabel(StatLabels.MINE_PAGE,StatLabels.MINE_WRITE_FEEDBACK_CLICK)
        }
        // The adapter shows this view in place of rows whenever its data list is empty.
        val noDataView = LayoutInflater.from(this).inflate(R.layout.view_no_data, null)
        noDataView.findViewById<ImageView>(com.xiaoshuo.yuntengxs.R.id.mImg).setImageResource(R.drawable.no_record_bg)
        noDataView.findViewById<TextView>(R.id.tv_no_data).text = "暂时还没有反馈哦~"
        mAdapter.emptyView = noDataView

        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter.bindToRecyclerView(mRecyclerView)
        mRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getRecordList(true)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getRecordList(false)
            }
        })
        // Opening the list clears the unread reply count and the feedback notification flag.
        ClickTracker.setFeedbackReplyCount(0)
        CachePrefs.setFeedbackNotify(false)
    }

    // isFirst makes the initial load skip the refresh animation and the delayed update.
    override fun initDatas() {
        getRecordList(true, true)
    }

    // A refresh restarts at page 1. Every accepted response bumps page_index, so after a refresh
    // it points at the next page to fetch. A response whose code isn't a success ends the pull or
    // load-more, shows its message and leaves page_index where it was.
    fun getRecordList(isRefresh: Boolean, isFirst: Boolean = false) {
        if (isRefresh) {
            page_index = 1
        }
        // Requests whatever page_index holds now: 1 after a refresh, otherwise the page after the
        // last accepted one.
        BookApi.getInstance().getFeedbackList(page_index).subscribe(object : ResponseSubscriber<FeedBackResp>() {
            override fun onSuccess(resp: FeedBackResp?) {
                super.onSuccess(resp)
                if (AppUtils.isSuccess(resp?.code)) {
                    updateData(resp, isRefresh, isFirst)
                } else {
                    if (isRefresh) mRefresh.finishRefresh() else mRefresh.finishLoadMore()
                    ToastUtils.showShort(resp?.message)
                }
            }
        })
    }

    private fun updateData(resp: FeedBackResp?, isRefresh: Boolean, isFirst: Boolean) {
        // first load fills the list directly, without the refresh animation
        if (isFirst) {
            resp?.result?.list?.let { mAdapter.replaceData(it) }
            page_index++
            return
        }
        // A missing result or total_page counts as one page.
        val total = resp?.result?.total_page ?: 1
        if (isRefresh) {
            // Finishing the refresh and replacing the data happen 600 ms later, but page_index is
            // incremented at once below. setNoMoreData(false) lets load-more work again after an
            // earlier no-more-data end.
            mRefresh.postDelayed({
                mRefresh.finishRefresh()
                mRefresh.setNoMoreData(false)
                ToastUtils.showShort("刷新成功")
                resp?.result?.list?.let {
                    mAdapter.replaceData(it)
                }
            }, 600)
        } else {
            // With total_page 3, loads of pages 2 and 3 succeed and leave page_index at 4. The
            // next load-more requests page 4, 3 < 4, so the footer shows no more data and
            // page_index stays 4 until a refresh.
            if (total < page_index) {
                mRefresh.finishLoadMoreWithNoMoreData()
                ToastUtils.showShort("没有更多数据")
                return
            }
            mRefresh.postDelayed({
                mRefresh.finishLoadMore()
                resp?.result?.list?.let {
                    mAdapter.addData(it)
                }
            }, 600)
        }
        page_index++
    }

    // Each row pairs the user's message with the service reply. Rows with an empty reply hide the
    // reply block and show topLayout instead.
    inner class FeedBackAdapter : BaseQuickAdapter<FeedBackBean, BaseViewHolder>   (R.layout.item_feedback) {
        override fun convert(helper: BaseViewHolder, item: FeedBackBean) {
            helper.setText(R.id.service_content, item.reply)
            // reply_at and create_at are turned into strings before formatTimeAgo sees them.
            helper.setText(R.id.service_time, AppUtils.formatTimeAgo(item.reply_at.toString()))

            helper.setText(R.id.user_content, item.content)
            helper.setText(R.id.user_time, AppUtils.formatTimeAgo(item.create_at.toString()))

            ImageLoader.load(helper.getView<ImageView>(R.id.service_avatar), item.service_avatar)
            ImageLoader.load(helper.getView<ImageView>(R.id.user_avatar), item.user_avatar)

            val serviceLayout = helper.getView<LinearLayout>(R.id.serviceLayout)
            val topLayout = helper.getView<LinearLayout>(R.id.topLayout)
            if (TextUtils.isEmpty(item.reply)) {
                serviceLayout.visibility = View.GONE
                topLayout.visibility = View.VISIBLE
            } else {
                serviceLayout.visibility = View.VISIBLE
                topLayout.visibility = View.GONE
            }
        }

    }

    companion object Factory {
        /**
         * Callers write FeedbackListActivity(context) to start the screen. The slide-in transition
         * is applied only when context is an Activity, because overridePendingTransition is an
         * Activity method.
         */
        operator fun invoke(context: Context) {
            context.startActivity(Intent(context, FeedbackListActivity::class.java))
            if (context is Activity) {
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }
        }
    }

    // Fixed page name this screen supplies to BaseActivity.
    override fun getPageName(): String {
        return "意见反馈列表页面"
    }
}
