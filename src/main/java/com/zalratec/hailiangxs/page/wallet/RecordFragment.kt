/*
 * Shows a paged list of wallet transaction records with pull-to-refresh and load-more. initView
 * reads the user type, sends the first request, then sets up the adapter, its empty view and the
 * refresh listener. requestRecords sends one page request, and handleRecordResult routes the reply
 * by first load, refresh or load-more. The shared pageIndex holds the next page to ask for:
 * refresh resets it to 1, and each handled reply that is not past the last page moves it up by
 * one. userType picks the user_type request parameter and the sign and color of each amount.
 */
package com.zalratec.hailiangxs.page.wallet

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.WalletRecordResp
import com.zalratec.hailiangxs.bean.WalletRecordResp.RecordResult.RecordList
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

/**
 * 交易记录
 */
class RecordFragment : Fragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RecordAdapter
    private lateinit var refreshLayout: SmartRefreshLayout

    /**
     * Starts at 1 but is always overwritten in initView before any request is sent.
     */
    private var userType = 1
    /**
     * Next page number to request, starting at 1.
     */
    private var pageIndex = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.view_recyclerview, container, false).apply {
            initView(this)
        }
    }

    private fun initView(view: View) {
        recyclerView = view.findViewById(R.id.mRecyclerView)
        recyclerView.isNestedScrollingEnabled = true
        refreshLayout = view.findViewById(R.id.mRefresh)

        // A missing arguments bundle gives 0, and so does a bundle without the key, since
        // Bundle.getInt defaults to 0; 0 then shows amounts as deductions.
        userType = arguments?.getInt("user_type") ?: 0

        requestRecords(true, true)

        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = RecordAdapter()
        adapter.bindToRecyclerView(recyclerView)
        // Inflated with no parent, so its layout params are built here by hand: wrap content,
        // horizontally centered, 80dp from the top.
        LayoutInflater.from(context).inflate(R.layout.view_no_data, null).apply {
            val titleTv = findViewById<TextView>(R.id.tv_no_data)
            titleTv.text = "您还没有交易记录哦~"

            val layout = findViewById<LinearLayout>(R.id.layout)
            val linearParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            linearParams.setMargins(0, SizeUtils.dp2px(80f), 0, 0)
            linearParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            layout.layoutParams = linearParams

            adapter.emptyView = this
        }

        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                requestRecords(true)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                requestRecords(false)
            }
        })
    }

    //获取收支记录
    private fun requestRecords(isRefresh: Boolean, isFirst: Boolean = false) {
        // A refresh always starts again from the first page.
        if (isRefresh) pageIndex = 1

        val params = HashMap<String, String>()
        params["user_type"] = userType.toString()
        params["page_index"] = pageIndex.toString()

        BookApi.getInstance()
            .getRecordList(params)
            .subscribe(object : ResponseSubscriber<WalletRecordResp>() {
                override fun onSuccess(resp: WalletRecordResp) {
                    handleRecordResult(resp, isRefresh, isFirst)
                }
            })
    }


    private fun handleRecordResult(resp: WalletRecordResp, isRefresh: Boolean, isFirst: Boolean) {
        // The first load only fills the list, since no refresh or load-more animation is running,
        // and it skips the page-count check; pageIndex goes from 1 to 2.
        if (isFirst) {
            resp.result?.list?.let { adapter.replaceData(it) }
            pageIndex++
            return
        }

        // A missing page count is treated as a single page.
        val totalPage = resp.result?.total_page ?: 1
        if (isRefresh) {
            //刷新
            refreshLayout.postDelayed({
                refreshLayout.finishRefresh()
                refreshLayout.setNoMoreData(false)//恢复上拉状态
                ToastUtils.showShort("刷新成功")
                resp.result?.list?.let { adapter.replaceData(it) }
            }, 600)
        } else {
            // Example: with total_page 3, loading pages 1 to 3 leaves pageIndex at 4. The reply
            // for page 4 fails 3 < 4, so load-more ends and the early return keeps pageIndex at 4.
            if (totalPage < pageIndex) {
                refreshLayout.finishLoadMoreWithNoMoreData()
                ToastUtils.showShort("没有更多数据")
                return
            }
            refreshLayout.postDelayed({
                refreshLayout.finishLoadMore()
                resp.result?.list?.let { adapter.addData(it) }
            }, 600)
        }
        // Runs at once, before the delayed block shows the data.
        pageIndex++
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    //Adapter
    inner class RecordAdapter : BaseQuickAdapter<RecordList, BaseViewHolder>(R.layout.item_record) {

        override fun convert(helper: BaseViewHolder, item: RecordList?) {
            convertItem(helper, item!!)
        }

        protected fun convertItem(helper: BaseViewHolder, item: RecordList) {
            // created_at is multiplied by 1000 before formatting, so it is read as seconds; a null
            // value leaves the time text null.
            helper.setText(R.id.mTitleTv, item.title)
                .setText(R.id.mTimeTv, item.created_at?.let { TimeUtils.millis2String(it*1000) })

            val textView = helper.getView<TextView>(R.id.mCoinTv)
            // Type 1 shows a gain, e.g. k_coin 50 gives "+50积分" in orange; any other type shows
            // "-50积分" in the primary color.
            if (userType == 1) {
                textView.text = "+${item.k_coin}积分"
                textView.setTextColor(resources.getColor(R.color._FE975D))
            } else {
                textView.text = "-${item.k_coin}积分"
                textView.setTextColor(resources.getColor(R.color.colorPrimary))
            }
        }
    }
}
