/*
 * Shows a signed-in user's reading earnings: today's coin figures in a header, and a paged list of
 * earning records below it. onResume picks the state on each visit to the screen. A phone-logged
 * user gets readProfit and loadPage(1). Anyone else sees a login prompt, an emptied list and pure
 * scroll mode. Pull-to-refresh and load-more both go through loadPage, which keeps pageIndex in
 * step with the server's answer and either replaces or appends rows.
 */
package com.zalratec.hailiangxs.page.readearnings

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.ProfitListResp
import com.zalratec.hailiangxs.bean.ReadProfitResp
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.manager.ClickTracker
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.commonViews.TitleView
import com.zalratec.hailiangxs.page.login.LoginActivity
import com.zalratec.hailiangxs.page.wallet.WalletActivity
import com.zalratec.hailiangxs.utils.AppUtils
import com.zalratec.hailiangxs.utils.TimeUtils
import com.zalratec.hailiangxs.utils.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class ReadEarningsAct : BaseActivity() {
    /**
     * Assigned in configViews and used later by loadPage and onResume; reading it before that
     * assignment throws UninitializedPropertyAccessException.
     */
    lateinit var earningsAdapter: EarningsAdapter

    /**
     * Page index from the last successful list response, not the page that was requested; it stays
     * 0 until a page loads. After page 2 arrives it is 2, so load-more asks for page 3.
     */
    var pageIndex: Int = 0

    // Empty list used to clear the adapter so its empty view is shown
    var dataNull: List<ProfitListResp.ResultBean.ListBean> = emptyList()

    companion object {
        // Operator invoke lets callers start the screen as ReadEarningsAct(activity), with a
        // slide-in-from-right transition.
        operator fun invoke(context: Activity) {
            context.startActivity(Intent(context, ReadEarningsAct::class.java))
            context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.act_read_earnings
    }

    override fun initDatas() {

    }

    /**
     * Sets up the title bar, the list with its header and empty view, the refresh listener, and
     * the login and wallet buttons; the adapter must exist here before onResume fills it.
     */
    override fun configViews() {
        findViewById<TitleView>(R.id.titleBar).setTitle("阅读收益")
        findViewById<TitleView>(R.id.titleBar).setOnClickLeftListener(object :
            TitleView.OnClickLeftListener {
            override fun onClickLeft() {
                finish()
            }
        })

        findViewById<RecyclerView>(R.id.rvEarnings).layoutManager = LinearLayoutManager(this)
        earningsAdapter = EarningsAdapter()
        earningsAdapter.bindToRecyclerView(findViewById(R.id.rvEarnings))
        earningsAdapter.setEmptyView(R.layout.act_read_profit_emptydata)

        // The header stays above the rows and above the empty view.
        earningsAdapter.setHeaderAndEmpty(true)
        // Inflated with a null parent, so the header view has no parent layout params when it is
        // added.
        earningsAdapter.addHeaderView(LayoutInflater.from(this).inflate(R.layout.lt_earnings_top, null))

        findViewById<SmartRefreshLayout>(R.id.srlEarnings).setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            // A pull reloads today's figures and page 1; the refresh ends when that page answers.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                readProfit()
                loadPage(1)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Next page after the last one the server confirmed.
                loadPage(pageIndex + 1)
            }
        })
        findViewById<TextView>(R.id.tvLogin).setOnClickListener {
            LoginActivity.launcher(this)
        }
        findViewById<TextView>(R.id.tvMineWallet).setOnClickListener {
            WalletActivity(this)
        }
    }

    /**
     * Fills the header from the profit endpoint; it needs both a non-null result and a success
     * code, otherwise the header keeps its previous text.
     */
    fun readProfit() {
        BookApi.getInstance().getReadProfit().subscribe(object : ResponseSubscriber<ReadProfitResp>() {
            override fun onSuccess(t: ReadProfitResp) {
                if (t.result != null && AppUtils.instance.isSuccess(t.code)) {
                    t.result.let {
                        findViewById<TextView>(R.id.tvTotalCoin).text = "${it?.today_coin}积分"
                        // Only the number and "积分" are coloured. The span starts where that
                        // substring is found in the formatted text. With read_coin 10 the text is
                        // "阅读30秒,即可获得最高10积分奖励。", "10积分" starts at index 12, and the span covers 12
                        // to 16.
                        val str = String.format("阅读30秒,即可获得最高%s积分奖励。", it?.read_coin)
                        val startIndex = str.indexOf("${it?.read_coin}积分", 0, false)
                        val strb = SpannableString(str)
                        strb.setSpan(ForegroundColorSpan(Color.parseColor("#C62D35")), startIndex, startIndex + "${it?.read_coin}积分".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        findViewById<TextView>(R.id.tvReadSkill).text = strb

                        // Same colouring method for the 60-minute bonus sentence, keyed on
                        // read60_coin.
                        val strExtra = String.format("当天阅读时长满60分钟，额外奖励%s积分", it?.read60_coin)
                        val startIndexExtra = strExtra.indexOf("${it?.read60_coin}积分", 0, false)
                        val strExtraSpan = SpannableString(strExtra)
                        strExtraSpan.setSpan(ForegroundColorSpan(Color.parseColor("#C62D35")), startIndexExtra, startIndexExtra + "${it?.read60_coin}积分".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        findViewById<TextView>(R.id.tvExtraCoin).text = strExtraSpan

                        // Reported only after a successful header load.
                        ClickTracker.reportReadProfit()
                    }
                }
            }
        })
    }

    /**
     * Fetches one page of records and shows the loading indicator until onFinish hides it.
     */
    fun loadPage(page: Int) {
        showLoading()
        BookApi.getInstance().getProfitList(page).subscribe(object : ResponseSubscriber<ProfitListResp>() {
            override fun onSuccess(t: ProfitListResp) {
                if (AppUtils.instance.isSuccess(t.code)) {
                    val resp = t.result
                    resp?.let {
                        pageIndex = it.page_index
                        // Once the returned page is the last one, load-more is turned off so the
                        // list stops asking for pages past total_page; an earlier page (a reload of
                        // page 1) turns it on again.
                        findViewById<SmartRefreshLayout>(R.id.srlEarnings).setEnableLoadMore(it.total_page > it.page_index)
                        // The server's page 1 replaces the list, so a refresh drops old rows; any
                        // later page is appended.
                        if (pageIndex == 1) {
                            earningsAdapter.replaceData(it.list!!)
                        } else {
                            earningsAdapter.addData(it.list!!)
                        }
                    }
                } else {
                    // On a failure code, load-more is disabled so no further pages are requested.
                    ToastUtils.show(t.message)
                    findViewById<SmartRefreshLayout>(R.id.srlEarnings).setEnableLoadMore(false)
                    // The empty-list message is shown only when no page has ever loaded; otherwise
                    // the rows already shown stay.
                    if (pageIndex == 0) {
                        earningsAdapter.replaceData(dataNull)
                        earningsAdapter.emptyView.findViewById<TextView>(R.id.tvProfitDes).text = "今日还没有阅读收益，赶快去阅读小说吧！"
                    }
                }
            }

            // Runs after both success and failure, so the loading indicator and the refresh
            // spinner always stop.
            override fun onFinish(success: Boolean, resp: ProfitListResp?, e: Throwable?) {
                super.onFinish(success, resp, e)
                hideLoading()
                findViewById<SmartRefreshLayout>(R.id.srlEarnings).finishRefresh()
                // Page 1 comes from a refresh or from onResume, never from load-more, so the
                // load-more footer only needs ending for later pages.
                if (page != 1) findViewById<SmartRefreshLayout>(R.id.srlEarnings).finishLoadMore()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Both branches run on every resume, so returning from the login screen switches the page
        // to the logged-in state and reloads from page 1. A guest (device login) counts as logged out.
        if (UserManager.isPhone()) {
            readProfit()
            loadPage(1)
            findViewById<TextView>(R.id.tvLogin).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llLogined).visibility = View.VISIBLE
            findViewById<SmartRefreshLayout>(R.id.srlEarnings).setEnablePureScrollMode(false)
        } else {
            findViewById<TextView>(R.id.tvLogin).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llLogined).visibility = View.GONE

            earningsAdapter.replaceData(dataNull)
            earningsAdapter.emptyView.findViewById<TextView>(R.id.tvProfitDes).text = "登录后即可拥有阅读收益，快去登录吧"

            findViewById<SmartRefreshLayout>(R.id.srlEarnings).setEnablePureScrollMode(true)
        }
    }

    override fun getPageName(): String {
        return "阅读收益"
    }

    /**
     * Each row shows the record's creation time as "yyyy-MM-dd HH:mm" and its coins as "+N积分".
     */
    class EarningsAdapter : BaseQuickAdapter<ProfitListResp.ResultBean.ListBean, BaseViewHolder>(R.layout.lt_read_earnings) {
        override fun convert(helper: BaseViewHolder, item: ProfitListResp.ResultBean.ListBean) {
            helper.setText(R.id.tvTime, TimeUtils.formatTimestamp(item.created_at, "yyyy-MM-dd HH:mm"))
            helper.setText(R.id.tvCoin, "+${item.k_coin}积分")
        }
    }
}
