/*
 * Shows a paged list of books for one type id passed in the launching intent, with pull-to-refresh
 * and load-more. configViews wires the list, refresh callbacks and item clicks, and each request
 * goes through loadData, whose response reaches setData together with the page number it asked
 * for. Page 1 replaces the title, statistics id, books, header and footer, while later pages
 * append books or close paging. upLoade reports the books visible after each page-1 load and again
 * whenever scrolling stops, sharing manager, allMap and statistics_id with the rest of the screen.
 */
package com.zalratec.hailiangxs.page.zone

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.BookTypeResp
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.commonViews.TitleView
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.page.detail.BookDetailActivity
import com.zalratec.hailiangxs.utils.AdEventTracker
import com.zalratec.hailiangxs.utils.AppUtils
import com.zalratec.hailiangxs.utils.image.ImageLoader
import com.zalratec.hailiangxs.utils.ScrollListenerUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.view_recyclerview.*

class ZoneActivity : BaseActivity() {
    // Read from the "type_id" extra, 0 if absent, and sent unchanged with every page request.
    private var typeId = 0
    private lateinit var mZoneAdapter: ZoneListAdapter
    // The last page whose books were shown; it is set back to 1 on refresh and moves forward only
    // when a load-more page actually brings books.
    private var currentPage = 1
    // Set only from page-1 responses that carry one, then passed both to the detail screen on
    // click and to every exposure report.
    private var statistics_id:String = "" //上报id
    // Cleared before each page-1 report and then shared by every scroll-stop report until the next
    // page-1 load.
    private var allMap: HashMap<Int, Int> = HashMap()

    // The same instance is installed on the list and queried for visible positions, which are
    // adapter positions and so count a header row.
    private val manager = LinearLayoutManager(this)


    companion object factory {
        // Only type_id reaches the new screen; fromSource and list_id are used just for
        // AdEventTracker.report, which runs after the activity is started.
        operator fun invoke(context: Activity, type_id: Int,fromSource:String = "",list_id :String = "") {
            val intent = Intent(context, ZoneActivity::class.java)
            intent.putExtra("type_id", type_id)
            context.startActivity(intent)
            context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            AdEventTracker.report(10, fromSource, null,list_id)
        }

        // Forwards with the same defaults, so ZoneActivity.start(a, 5) behaves exactly like
        // ZoneActivity(a, 5).
        fun start(context: Activity, type_id: Int, fromSource: String = "", list_id: String = "") = invoke(context, type_id, fromSource, list_id)
    }

    override fun configViews() {
        typeId = intent.getIntExtra("type_id", 0)
        mTitleBar.visibility = View.VISIBLE
        mTitleBar.setShowLine(true)

        mTitleBar.setOnClickLeftListener(object : TitleView.OnClickLeftListener {
            override fun onClickLeft() {
                finish()
            }
        })

        mRecyclerView.layoutManager = manager
        mZoneAdapter = ZoneListAdapter()
        mZoneAdapter.bindToRecyclerView(mRecyclerView)

        mRefresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting before the request means a load-more after this refresh asks for page
                // 2.
                currentPage = 1
                loadData(currentPage)
            }

        })

        mRefresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // currentPage is left alone here; setData advances it only if the page has books,
                // so with currentPage 2 a failed or empty request for page 3 leaves it at 2 and
                // the next load-more asks for page 3 again.
                loadData(currentPage+1)
            }

        })

        //书籍点击曝光
        mZoneAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                var item = adapter.getItem(position)
                BookDetailActivity.open(this@ZoneActivity,(item as Books.Book).book_id,statistics_id)
            }
        })
    }

    override fun initDatas() {
        // The first load is page 1, matching currentPage's starting value.
        loadData(1)
    }

    private fun setData(page:Int,resp :BookTypeResp?){
        // A response without a success code changes nothing here but finishes the refresh or
        // load-more indicator.
        if (!AppUtils.isSuccess(resp?.code)) {
            mRefresh.finishRefresh()
            mRefresh.finishLoadMore()
        } else {
            val result = resp?.result

            // A refresh, like the first load, rebuilds the whole screen from this response rather
            // than merging with what is shown.
            if (page==1) {
                mTitleBar.setTitle(result?.name)
                result?.statistics_id?.let {
                    statistics_id = it
                }
                result?.book_list?.let {
                    mZoneAdapter.replaceData(it)
                    upLoade()
                }
                mRefresh.finishRefresh()

                // A new page 1 opens paging again after an earlier end of the list.
                mRefresh.setNoMoreData(false)

                // Dropping the footer removes the end line from an earlier empty load-more, and
                // dropping headers keeps at most one, which the one-row offset in upLoade depends
                // on.
                mZoneAdapter.removeAllFooterView()
                mZoneAdapter.removeAllHeaderView()
                // Author and intro both present give the two-field header with avatar; intro alone
                // gives the plain header; no intro gives no header.
                if (!TextUtils.isEmpty(result?.author) && !TextUtils.isEmpty(result?.intro)) {
                    val headView2 = LayoutInflater.from(this)
                        .inflate(R.layout.activity_zone_top2, null)
                    mZoneAdapter.addHeaderView(headView2)
                    val descTv = headView2.findViewById<TextView>(R.id.tv_content2)
                    descTv.text = result?.intro
                    val speakTv = headView2.findViewById<TextView>(R.id.mSpeakTv)
                    speakTv.text = result?.author
                    val iconView = headView2.findViewById<ImageView>(R.id.mUserIconIv)
                    ImageLoader.loadAvatar(iconView,result?.author_photo)
                }else if (!TextUtils.isEmpty(result?.intro)) {
                    val headView1 = LayoutInflater.from(this)
                        .inflate(R.layout.activity_zone_top1, null)
                    mZoneAdapter.addHeaderView(headView1)
                    val descTv = headView1.findViewById<TextView>(R.id.tv_content1)
                    descTv.text = result?.intro
                }
            }else{
                //addData
                val count = result?.book_list?.size ?: 0
                if (count > 0) {
                    result?.book_list?.let {
                        mZoneAdapter.addData(it)
                    }
                    currentPage = page
                    mRefresh.finishLoadMore()
                } else {
                    // The page number is not advanced, and the end line is added as a footer that
                    // only the next page-1 load removes.
                    mRefresh.finishLoadMoreWithNoMoreData()

                    val bottomView = LayoutInflater.from(this)
                        .inflate(R.layout.view_footer_bottomline, null)
                    mZoneAdapter.addFooterView(bottomView)
                }
            }



        }

    }

    //上报当前可见的书籍，并在滑动停止时再次上报
    private fun upLoade(){
        // Visible positions are read 100 ms after the new data was set rather than at once.
        Handler().postDelayed({
            allMap.clear()
            val postition = intArrayOf(manager.findFirstVisibleItemPosition(), manager.findLastVisibleItemPosition())

            // With the header shown, visible positions 0..4 become -1..3, so the header slot maps
            // to -1 and position 3 maps to the data index 2.
            if (mZoneAdapter.headerLayoutCount == 1) {
                postition[0] = postition[0] - 1
                postition[1] = postition[1] - 1
            }
            // This first report covers the books already visible before any scrolling.
            ScrollListenerUtils.getInstance().uploadLog(postition,mZoneAdapter.data,allMap, statistics_id)

            // One listener at a time: each page-1 load replaces the previous one.
            mRecyclerView.clearOnScrollListeners()
            mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    when (newState) {
                        // Only a stop reports; dragging and settling states are ignored, so one
                        // fling yields one report.
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            val fristPosition = manager.findFirstVisibleItemPosition()
                            val lastPosition = manager.findLastVisibleItemPosition()
                            val postition = intArrayOf(fristPosition, lastPosition)

                            //有header把num-1
                            if (mZoneAdapter.headerLayoutCount == 1) {
                                for (i in postition.indices) {
                                    postition[i] = postition[i] - 1
                                }
                            }
                            ScrollListenerUtils.getInstance().uploadLog(postition,mZoneAdapter.data,allMap, statistics_id)
                        }
                    }
                }
            })
        }, 100)
    }

    private fun loadData(page: Int) {
        // Every request shows the loading view; onFinish hides it whatever the outcome.
        showLoading()
        BookApi.getInstance().getBookTypeList(typeId,page)
            .subscribe(object : ResponseSubscriber<BookTypeResp>() {
                override fun onSuccess(resp: BookTypeResp?) {
                    super.onSuccess(resp)
                    // The requested page, not currentPage, decides in setData whether the list is
                    // replaced or appended.
                    setData(page,resp)
                }

                override fun onFinish(success: Boolean, resp: BookTypeResp?, e: Throwable?) {
                    super.onFinish(success, resp, e)
                    hideLoading()
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    // Both indicators are finished because the request could have come from either
                    // refresh or load-more; the list and currentPage stay as they were.
                    mRefresh.finishLoadMore()
                    mRefresh.finishRefresh()
                }
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.view_recyclerview
    }

    // Binds each Book to an item_book_info row; any null field is set as null text on its view.
    class ZoneListAdapter : BaseQuickAdapter<Books.Book, BaseViewHolder>(R.layout.item_book_info) {
        override fun convert(helper: BaseViewHolder, item: Books.Book?) {
            helper.setText(R.id.tv_book_title, item?.book_name)
                .setText(R.id.tv_book_intro, item?.book_brief)
                .setText(R.id.tv_book_author, item?.author_name)
                .setText(R.id.tv_book_cate_name, item?.category_name)

            // The status view is set only when the flag is present.
            item?.book_is_action?.let {
                AppUtils.setBookStatus(helper.getView(R.id.tv_book_status), it)
            }

            ImageLoader.load(helper.getView(R.id.iv_book_icon),item?.book_cover)

        }
    }

    override fun getPageName(): String {
        return "书城各栏目查看更多页面"
    }
}
