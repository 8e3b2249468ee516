/*
 * Shows one ranking category's books on a page of RankView. lazyLoad takes the category from
 * RankView's list at the "position" argument. loadData then fetches pages from BookApi, and
 * handleResponse puts the first three books in a header and the rest in adapter rows, with a feed
 * ad tried after every fifth book. A first page replaces the header, rows, cached copy and
 * exposure map, while later pages append and move currentPage on. The dataList field keeps every
 * loaded book in list order, so that scroll positions can be matched to books when
 * ScrollListenerUtils uploads exposure logs. handleResponse uses the lateinit headView and
 * mZoneAdapter, so initView has to have run before any response arrives.
 */
package com.zalratec.hailiangxs.page.main.paihang

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.StatLabels
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.BookTypeResp
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.manager.AdManager
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.page.detail.BookDetailActivity
import com.zalratec.hailiangxs.page.main.MultiBooksAdapter
import com.zalratec.hailiangxs.page.main.MultiBooksEntity
import com.zalratec.hailiangxs.page.main.view.LazyLoadFragment
import com.zalratec.hailiangxs.utils.AdEventTracker
import com.zalratec.hailiangxs.utils.AppUtils
import com.zalratec.hailiangxs.utils.ScrollListenerUtils
import com.zalratec.hailiangxs.utils.image.ImageLoader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.view_recyclerview.*

@SuppressLint("ValidFragment")
class RankFragment(val rankView: RankView? = null) : LazyLoadFragment() {

    // Rows are MultiBooksEntity of itemType 1 (a book) or 2 (an ad); the header and footer views
    // sit outside its data list.
    private lateinit var mZoneAdapter: MultiBooksAdapter
    private var typeId: Int = 0
    // Stays null until the first handleResponse, which sends this event only while it is still
    // null; afterwards lazyLoad sends it on each visit.
    private var blockStatisticsId: String? = null
    var selectPosition = 0
    private var gender: Int = 0
    private var titleStr: String = ""
    // Every book loaded so far, the three header books included, in list order; replaced on page 1
    // and appended on later pages.
    private var dataList = ArrayList<Books.Book>()
    // Moved only when a later page returns books, so a failed or empty load-more asks for the same
    // next page again.
    private var currentPage = 1
    // Passed to every exposure upload and cleared on each first-page load.
    private var logPositionMap = HashMap<Int, Int>()
    private var statisticsId: String = ""
    private lateinit var headView: View
    // Reads the category from RankView each time it runs, then fetches page 1 only if RankView
    // holds no list for that type.
    override fun lazyLoad() {
        // A fragment the system makes again through the no-argument constructor has no RankView,
        // so it loads nothing; RankView's pager builds its pages anew.
        if (rankView == null) return
        // With no "position" argument the first category is used.
        selectPosition = arguments?.getInt("position") ?: 0
        gender = rankView.gender
        typeId = rankView.mDataList.get(selectPosition).type_id
        titleStr = rankView.mDataList.get(selectPosition).type_name
        statisticsId = rankView.mDataList.get(selectPosition).statistics_id
        // The network is hit only when no list for this type is held in rankView.loaderMap.
        if (!rankView.loaderMap.containsKey(typeId)) {
            loadData(1)
        }
        // Null on the first visit, so the event for that load is sent from handleResponse instead.
        blockStatisticsId?.let {
            AdEventTracker.instance.uploadEvent(
                10,
                it, typeId = typeId.toString()
            )
        }
    }

    override fun initView() {
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        // Starts empty; handleResponse fills it through replaceData and addData.
        mZoneAdapter = MultiBooksAdapter(context, ArrayList(), 6)
        mZoneAdapter.bindToRecyclerView(mRecyclerView)
        mRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting the page first sends the result through handleResponse's page-1
                // branch, which rebuilds header, rows and cache.
                currentPage = 1
                loadData(currentPage)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Asks for the page after the last successful one; currentPage itself changes only
                // in handleResponse.
                loadData(currentPage + 1)
            }

        })
        // Inflated once with no parent, and added to the adapter only when page 1 returns a list.
        headView = LayoutInflater.from(context).inflate(R.layout.layout_paihang_item_head, null)

        mZoneAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                val multiEntity = adapter.getItem(position) as MultiBooksEntity
                multiEntity.book?.let {
                    openBookDetail(it)
                }
            }
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {//滚动停止
                    var positionArr = IntArray(2)
                    // The +2 offset is applied to both ends before the positions are passed to
                    // ScrollListenerUtils together with dataList, whose first three books sit in
                    // the header; the ad rows above each end are taken off, as they hold no book.
                    val first = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    val last = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    // Worked example: first = 4 with no ad rows before it gives 4 + 2 - 0 = 6.
                    positionArr[0] = first + 2 - (0 until first - 1).count { mZoneAdapter.data.getOrNull(it)?.itemType == 2 }
                    // Worked example: last = 10 with an ad row at data index 5 (after five books)
                    // gives 10 + 2 - 1 = 11.
                    positionArr[1] = last + 2 - (0 until last).count { mZoneAdapter.data.getOrNull(it)?.itemType == 2 }
                    ScrollListenerUtils().uploadLog(positionArr, dataList, logPositionMap, statisticsId)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    override fun setContentView(): Int {
        return R.layout.view_recyclerview
    }

    // Casts context to BaseActivity for the loading indicator, so the host activity must be one;
    // the indicator is hidden again in onFinish.
    private fun loadData(page: Int) {
        (context as BaseActivity).showLoading()
        BookApi.getInstance().getBookTypeList(typeId, page)
            .subscribe(object : ResponseSubscriber<BookTypeResp>() {
                override fun onSuccess(data: BookTypeResp?) {
                    super.onSuccess(data)
                    if (AppUtils.instance.isSuccess(data?.code)) {
                        handleResponse(data, page)
                    } else {
                        // A rejected first page clears the header and rows and shows the empty
                        // view; a rejected later page only stops the spinners and leaves
                        // currentPage as it was.
                        if (page == 1) {
                            mZoneAdapter.removeAllHeaderView()
                            mZoneAdapter.replaceData(ArrayList())
                            mZoneAdapter.setEmptyView(R.layout.view_no_data)
                        }
                        mRefresh.finishLoadMore()
                        mRefresh.finishRefresh()

                    }
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    // On a network error for page 1 its cached copy is rendered. This also resets
                    // the header and the exposure map. A failed later page only finishes the
                    // load-more and keeps what is already shown.
                    if (page == 1) {
                        // Reads the copy that handleResponse stores under this typeId on page 1;
                        // if none comes back, handleResponse gets null and shows the empty view.
                        var bookTypeResp = CachePrefs.getBookType(typeId,2)
                        handleResponse(bookTypeResp, 1)
                    } else {
                        mRefresh.finishLoadMore()
                    }
                }

                override fun onFinish(result: Boolean, data: BookTypeResp?, error: Throwable?) {
                    super.onFinish(result, data, error)
                    (context as BaseActivity).hideLoading()

                }
            })
    }
    // Used both for fresh responses and for the cached copy after an error.
    private fun handleResponse(data:BookTypeResp?,page:Int){
        if (blockStatisticsId == null) {
            data?.result?.statistics_id?.let {
                AdEventTracker.instance.uploadEvent(
                    10,
                    it, typeId = typeId.toString()
                )
            }
        }
        // Overwritten on every response, with null when the result has no statistics id.
        blockStatisticsId = data?.result?.statistics_id
        // This local shadows the field; the field is reached as this.dataList.
        val dataList = data?.result?.book_list
        val dataSize = dataList?.size?:0
        dataList?.let {
            // Lets lazyLoad skip the network for this type later; each page, not only the first,
            // replaces the stored list.
            rankView?.loaderMap?.put(typeId, it)
        }
        if (page == 1) {
            // Only first pages are cached, even when they came from the cache.
            CachePrefs.setBookType(data, typeId, 2)
            dataList?.let {
                mZoneAdapter.removeAllHeaderView()
                mZoneAdapter.addHeaderView(headView)

                // The field now holds the very list object stored in loaderMap, so later addAll
                // calls grow that same object.
                this.dataList = dataList as ArrayList<Books.Book>
            }


            logPositionMap.clear()
            mRefresh.finishRefresh()
            // Re-enables load-more after an earlier empty page ended it, and drops that page's
            // bottom-line footer.
            mRefresh.setNoMoreData(false)
            mZoneAdapter.removeAllFooterView()
            if (dataSize == 0) {
                mZoneAdapter.replaceData(ArrayList())
                mZoneAdapter.setEmptyView(R.layout.view_no_data)
            }
            var top = 3
            if (dataSize < 3) {
                top = dataSize
            }
            // Rows 0..2 go to the header, not the list. With 2 books, top is 2, so subList(0, 2)
            // fills slots one and two and setTopData hides slot three.
            dataList?.let { setTopData(it.subList(0, top)) }
            if (dataSize > 3) {
                dataList?.let {
                    // Books from index 3 on become rows: 12 books give 3 in the header and 9 rows,
                    // with an ad tried after the fifth row.
                    mZoneAdapter.replaceData(getMultiEntityList(dataList.subList(3, it.size)))
                }

            } else if (dataSize > 0) {
                // One to three books all sit in the header, so no rows of an earlier load stay.
                mZoneAdapter.replaceData(ArrayList())
            }
            // Logs what is visible once the new first page is shown.
            uploadeLog()
        } else {
            if (dataSize > 0) {
                dataList?.let {
                    // Ad placement counts from the start of each page, so a later page of 7 books
                    // tries an ad after its fifth book.
                    mZoneAdapter.addData(getMultiEntityList(dataList))
                    this.dataList.addAll(dataList)
                }

                currentPage = page
                mRefresh.finishLoadMore()
            } else {
                // An empty later page ends load-more and adds a bottom-line footer.
                mRefresh.finishLoadMoreWithNoMoreData()
                val footerView =
                    LayoutInflater.from(activity)
                        .inflate(R.layout.view_footer_bottomline, null)
                mZoneAdapter.addFooterView(footerView)
            }
        }
    }

    // Wraps each book in an itemType 1 entity and, after every fifth book, asks AdManager for a
    // feed ad; when none is returned that slot gets no ad. 11 books give ad checks after the 5th
    // and 10th, so up to 13 rows.
    fun getMultiEntityList(books: List<Books.Book>): List<MultiBooksEntity> {
        val adList = ArrayList<MultiBooksEntity>()
        var i = 0
        var size = books.size
        while (i < size) {
            val multiBooksEntity = MultiBooksEntity(1)
            multiBooksEntity.book = books.get(i)
            adList.add(multiBooksEntity)
            i++
            if (i % 5 == 0) {
                //插入广告
                var ad = AdManager.instance.popSCFeed(activity as Activity)
                ad?.let {

                    val multiBooksEntity = MultiBooksEntity(2)
                    multiBooksEntity.ad = it
                    // Ad rows get span size 6 and adType 6, values the adapter reads when it draws
                    // them.
                    multiBooksEntity.setSpanSize(6)
                    multiBooksEntity.adType = 6
                    adList.add(multiBooksEntity)
                }
            }

        }
        return adList
    }


    // Logs the first screen after a first page loads, with the start position fixed at 0, unlike
    // the scroll listener.
    fun uploadeLog() {
        // Posted to run after the current message rather than inline, on the looper of the calling
        // thread.
        Handler().post(object : Runnable {
            override fun run() {
                val positionArr = intArrayOf(0, 0)
                val last = (mRecyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // Worked example: last = 6 with no ad rows before it gives 8.
                positionArr[1] = last + 2 - (0 until last).count { mZoneAdapter.data.getOrNull(it)?.itemType == 2 }
                ScrollListenerUtils.getInstance().uploadLog(positionArr, dataList, logPositionMap, statisticsId)
            }
        })
    }

    // Sends an event labelled with the gender, category title, book name and id, then opens the
    // detail page with this category's statisticsId.
    private fun openBookDetail(book: Books.Book) {
        // A gender of 1 is labelled male. Any other value is labelled female.
        if (gender == 1) {
            XsApp.getInstance().trackEventWithLabel("排行-" + StatLabels.RANK_MALE + "-" + titleStr + "书籍", book.book_name + "-" + book.book_id)
        } else {
            XsApp.getInstance().trackEventWithLabel("排行-" + StatLabels.RANK_FEMALE + "-" + titleStr + "书籍", book.book_name + "-" + book.book_id)
        }
        BookDetailActivity.launch(context as Activity, book.book_id, statisticsId)
    }

    // Only the first three books are read, since the loop stops at index 2.
    fun setTopData(books: List<Books.Book>) {

        // Header slots are filled in order. Any slot beyond books.size is hidden, so no book of an
        // earlier load stays in it.
        for (i in 0..2) {
            // INVISIBLE keeps the empty slot's space, so the other slots do not shift.
            headView.findViewById<View>(arrayOf(R.id.layout1, R.id.layout2, R.id.layout3)[i]).visibility =
                if (i < books.size) View.VISIBLE else View.INVISIBLE
            if (i >= books.size) {
                continue
            }
            val b = books[i]
            when (i) {
                0 -> {
                    headView.findViewById<TextView>(R.id.title1).text = b.book_name
                    headView.findViewById<TextView>(R.id.author1).text = b.author_name
                    ImageLoader.instance.loadImage(headView.findViewById<ImageView>(R.id.img1), b.book_cover)
                    // The listener is set again on each call, so each slot opens the book it
                    // currently shows.
                    headView.findViewById<RelativeLayout>(R.id.layout1).setOnClickListener(object :
                        View.OnClickListener {
                        override fun onClick(v: View?) {
                            openBookDetail(b)
                        }

                    })
                }
                1 -> {
                    headView.findViewById<TextView>(R.id.title2).text = b.book_name
                    headView.findViewById<TextView>(R.id.author2).text = b.author_name
                    ImageLoader.instance.loadImage(headView.findViewById<ImageView>(R.id.img2), b.book_cover)
                    headView.findViewById<RelativeLayout>(R.id.layout2).setOnClickListener(object :
                        View.OnClickListener {
                        override fun onClick(v: View?) {
                            openBookDetail(b)
                        }

                    })
                }
                2 -> {
                    headView.findViewById<TextView>(R.id.title3).text = b.book_name
                    headView.findViewById<TextView>(R.id.author3).text = b.author_name
                    ImageLoader.instance.loadImage(headView.findViewById<ImageView>(R.id.img3), b.book_cover)
                    headView.findViewById<RelativeLayout>(R.id.layout3).setOnClickListener(object :
                        View.OnClickListener {
                        override fun onClick(v: View?) {
                            openBookDetail(b)
                        }

                    })
                }
            }
        }

    }
}
