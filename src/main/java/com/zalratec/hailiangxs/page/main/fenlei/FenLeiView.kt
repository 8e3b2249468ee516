/*
 * Shows a category page with two parts: a column of category titles for either boy or girl
 * readers, and a paged list of books for the selected title, with pull-to-refresh and load-more.
 * selectSex either reuses a title list it already holds or fetches one, falling back to a cached
 * copy if the request fails. updateTitleList selects row 0 and calls loadBooks. handleBookData
 * then replaces or extends the book list, and buildMultiEntities inserts ad entries among the
 * books. The shared fields typeId, sexPos, selPosition and currentPage decide which request is
 * sent, which row is lit and which tracking label is used. onCreate registers the view on EventBus
 * and onDestory unregisters it, and a FenLeiRefreshEvent reloads page 1.
 */
package com.zalratec.hailiangxs.page.main.fenlei

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.StatLabels
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.BookTypeResp
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.bean.CateRankResp
import com.zalratec.hailiangxs.bean.FenLeiRefreshEvent
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.manager.AdManager
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.page.detail.BookDetailActivity
import com.zalratec.hailiangxs.page.main.MultiBooksAdapter
import com.zalratec.hailiangxs.page.main.MultiBooksEntity
import com.zalratec.hailiangxs.page.main.view.ContentView
import com.zalratec.hailiangxs.page.search.SearchActivity
import com.zalratec.hailiangxs.utils.AdEventTracker
import com.zalratec.hailiangxs.utils.AppUtils
import com.zalratec.hailiangxs.utils.LogUtils
import com.zalratec.hailiangxs.utils.ScrollListenerUtils
import kotlinx.android.synthetic.main.act_cate_tab.*
import org.greenrobot.eventbus.EventBus

class FenLeiView(context: Context) : ContentView(context) {

    /**
     * Category id sent to getBookTypeList; it is also the key under which page 1 is cached.
     */
    private var typeId = 0
    /**
     * 1 for boy and 0 for girl, set only by selectSex; handleTitleData reads it to decide whether
     * a list that arrives should be shown.
     */
    private var sexPos = 1
    /**
     * Last page that actually returned books. Load-more asks for currentPage + 1, and only a
     * non-empty later page moves this forward.
     */
    private var currentPage = 1
    /**
     * Passed to ScrollListenerUtils with the book list and cleared whenever a successful page 1
     * arrives.
     */
    internal var allMap = HashMap<Int,Int>()
    internal var statisticsId = ""
    private var typeName = ""
    private val titleAdapter = TitleAdapter()
    /**
     * Title lists are held in memory per sex, so switching back to a sex already loaded needs no
     * request.
     */
    private var boyTitleList: MutableList<CateRankResp.CateRankBean> = ArrayList()
    private var girlTitleList: MutableList<CateRankResp.CateRankBean> = ArrayList()
    /**
     * Index of the lit title row; TitleAdapter.convert compares each bound row against it.
     */
    private var selPosition = 0
    /**
     * Built in initListeners, which onCreate calls before initDatas, so it exists before any book
     * request can return.
     */
    private lateinit var zoneAdapter: MultiBooksAdapter

    override fun getPageName(): String = StatLabels.CATEGORY_PAGE

    /**
     * Inflating comes first because the synthetic views used by initListeners come from this
     * layout. initDatas comes last because the requests it starts need both adapters.
     */
    override fun onCreate() {
        EventBus.getDefault().register(this)
        LayoutInflater.from(context).inflate(R.layout.act_cate_tab,this,true)
        initListeners()
        initDatas()
    }

    override fun initStatusBar() {
        com.gyf.barlibrary.ImmersionBar.with(context as Activity).transparentStatusBar().fitsSystemWindows(false).statusBarDarkFont(true).init()
    }

    override fun onShow() {

    }

    override fun onDismiss() {

    }

    /**
     * Pairs with the register call in onCreate, so EventBus stops delivering refresh events to
     * this view.
     */
    override fun onDestory() {
        EventBus.getDefault().unregister(this)
    }

    private fun initListeners() {
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The status bar is transparent and fitsSystemWindows is false (see initStatusBar), so the
        // title bar is pushed down by the status bar height plus 2dp to keep it out from under the
        // status bar.
        lp.setMargins(0, SizeUtils.dp2px(2f) + BarUtils.getStatusBarHeight(), 0, 0)
        titleBar.layoutParams = lp

        titleBar.setOnClickRightListener {
            SearchActivity.launch(context as Activity)
        }

        zoneAdapter = MultiBooksAdapter(context, ArrayList(),7)

        // These use the same coding as sexPos: 1 for boy, 0 for girl.
        layoutBoy.setOnClickListener { selectSex(1) }
        layoutGirl.setOnClickListener { selectSex(0) }

        mTitleRcView.run {
            layoutManager = LinearLayoutManager(context)
            titleAdapter.bindToRecyclerView(mTitleRcView)
            titleAdapter.setOnItemClickListener { adapter, view, position ->
                val data = adapter.data as List<CateRankResp.CateRankBean>
                // The old row must be cleared before the new one is lit, because lighting a row
                // overwrites selPosition.
                highlightTitle(selPosition, false)
                highlightTitle(position, true)
                typeId = data[position].type_id
                typeName = data[position].type_name ?: ""
                statisticsId = data[position].statistics_id
                currentPage = 1
                loadBooks(currentPage)
                if (sexPos == 0) {
                    XsApp.getInstance().trackEventWithLabel(StatLabels.CATEGORY_FEMALE_CLICK, data[position].type_name)
                } else {
                    XsApp.getInstance().trackEventWithLabel(StatLabels.CATEGORY_MALE_CLICK, data[position].type_name)
                }
            }
        }

        // Ad entries carry no book, so a tap on an ad falls through the let and does nothing here.
        // A tap on a book records a label built from the sex, typeName and the book, then opens
        // the detail page with the current statisticsId.
        zoneAdapter.setOnItemClickListener { adapter, view, position ->
            val multiBook = adapter.getItem(position) as MultiBooksEntity
            multiBook.book?.let {
                if (sexPos == 0) {
                    XsApp.getInstance().trackEventWithLabel(
                            "分类-${StatLabels.CATEGORY_FEMALE}-$typeName-书籍",
                            it.book_name + "-" + it.book_id
                    )
                } else {
                    XsApp.getInstance().trackEventWithLabel(
                            "分类-${StatLabels.CATEGORY_MALE}-$typeName-书籍",
                            it.book_name + "-" + it.book_id
                    )
                }
                BookDetailActivity.launch(context as Activity, it.book_id,statisticsId)
            }

        }
        rvZone.run {
            layoutManager = LinearLayoutManager(context)
            zoneAdapter.bindToRecyclerView(rvZone)
        }

        mZoneRll?.run {
            // A refresh always restarts at page 1. Load-more asks for the page after currentPage;
            // after page 2 fails, currentPage stays 1, so the next pull asks for page 2 again.
            setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener { _ ->
                currentPage = 1
                loadBooks(currentPage)
            })

            setOnLoadMoreListener(com.scwang.smartrefresh.layout.listener.OnLoadMoreListener { loadBooks(currentPage + 1) })
        }


    }

    private fun initDatas() {
        // Nothing stored yet (-1) starts from the boy list.
        selectSex(if (CachePrefs.getCateSex() == 0) 0 else 1)
    }

    /**
     * The colours and the tracking event run on every call, even when the title list is reused.
     * Only a sex without a held list shows the loading view and requests getCateRank(1, sex).
     */
    private fun selectSex(sex: Int) {
        if (sex == 1) {
            sexPos = 1
            tvBoy.setTextColor(resources.getColor(R.color.colorPrimary))
            tagBoy.visibility = View.VISIBLE
            tvGirl.setTextColor(resources.getColor(R.color._333333))
            tagGirl.visibility = View.GONE
            XsApp.getInstance().trackEventWithLabel(StatLabels.CATEGORY_PAGE, "男生分类")
        } else {
            sexPos = 0
            tvGirl.setTextColor(resources.getColor(R.color.colorPrimary))
            tagGirl.visibility = View.VISIBLE
            tvBoy.setTextColor(resources.getColor(R.color._333333))
            tagBoy.visibility = View.GONE
            XsApp.getInstance().trackEventWithLabel(StatLabels.CATEGORY_PAGE, "女生分类")
        }

        if (sex == 0 && girlTitleList.isNotEmpty()){
            updateTitleList(false)
            return
        }

        if (sex == 1 && boyTitleList.isNotEmpty()) {
            updateTitleList(true)
            return
        }

        (context as BaseActivity).showLoading()

        BookApi.getInstance().getCateRank(1,sex).subscribe(object :ResponseSubscriber<CateRankResp>(){
            override fun onSuccess(resp: CateRankResp?) {
                super.onSuccess(resp)
                // The response is saved before it is handled, so onError can later show the same
                // list for this sex.
                CachePrefs.setCateRank(resp,sex,1)
                handleTitleData(resp,sex)
            }

            override fun onFinish(
                success: Boolean,
                resp: CateRankResp?,e: Throwable?
            ) {
                super.onFinish(success, resp,e)
                (context as BaseActivity).hideLoading()
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                // If there is no cached list for this sex, handleTitleData is never reached and
                // the title column keeps what it showed before.
                val resp = CachePrefs.getCateRank(sex, 1)
                resp?.let { handleTitleData(it,sex) }
            }
        })


    }

    /**
     * A null response or null result changes nothing. A list that arrives after the other sex was
     * chosen is kept for later but not shown.
     */
    private fun handleTitleData(resp: CateRankResp?,sex: Int){
        resp?.result?.let {
            if (sex == 0){
                girlTitleList = it
                if (sexPos == 0) updateTitleList(false)
            }else{
                boyTitleList = it
                if (sexPos == 1) updateTitleList(true)
            }
        }
    }

    /**
     * A row that is not laid out has no view to look up, so only selPosition moves. Such a row
     * gets its colours from convert through selPosition when it is bound.
     */
    private fun highlightTitle(position: Int, select: Boolean) {
        try {
            val tag = titleAdapter.getViewByPosition(position,R.id.titleTag) as TextView?
            val title = titleAdapter.getViewByPosition(position,R.id.titleTv) as TextView?

            if (select) {
                tag?.setBackgroundResource(R.color.colorPrimary)
                title?.setBackgroundResource(R.color.white)
                title?.setTextColor(resources.getColor(R.color.colorPrimary))
                // Only selecting moves selPosition; clearing a row leaves it unchanged.
                selPosition = position
            } else {
                tag?.setBackgroundResource(R.color.transparent)
                title?.setBackgroundResource(R.color._EEEEEE)
                title?.setTextColor(resources.getColor(R.color._333333))
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Row 0 is highlighted before the data is replaced, and selPosition is 0 when convert runs and
     * when the tracking below indexes the list. An empty list keeps the previous type but still
     * reloads page 1.
     */
    private fun updateTitleList(boy: Boolean) {
        // For example, after boy row 3 was selected and the user switches to girl, row 3 is
        // cleared and row 0 is lit. selPosition becomes 0, and typeId, typeName and statisticsId
        // are taken from the first girl entry before page 1 of that type is requested.
        highlightTitle(selPosition, false)
        highlightTitle(0, true)
        selPosition = 0

        if (!boy && !girlTitleList.isEmpty()) {
            titleAdapter.replaceData(girlTitleList)
            typeId = girlTitleList[0].type_id
            typeName = girlTitleList[0].type_name ?: ""
            statisticsId = girlTitleList[0].statistics_id
        }

        if (boy && !boyTitleList.isEmpty()) {
            titleAdapter.replaceData(boyTitleList)
            typeId = boyTitleList[0].type_id
            typeName = boyTitleList[0].type_name ?: ""
            statisticsId = boyTitleList[0].statistics_id
        }

        currentPage = 1
        loadBooks(currentPage)

        if (sexPos == 0) {
            XsApp.getInstance().trackEventWithLabel(StatLabels.CATEGORY_PAGE, StatLabels.CATEGORY_FEMALE_CLICK)
            // getOrNull means an empty list sends a null label instead of throwing.
            XsApp.getInstance().trackEventWithLabel(StatLabels.CATEGORY_FEMALE_CLICK, girlTitleList.getOrNull(selPosition)?.type_name)
        } else {
            XsApp.getInstance().trackEventWithLabel(StatLabels.CATEGORY_PAGE, StatLabels.CATEGORY_MALE_CLICK)
            XsApp.getInstance().trackEventWithLabel(StatLabels.CATEGORY_MALE_CLICK, boyTitleList.getOrNull(selPosition)?.type_name)
        }

        // A new ScrollListenerUtils is created here, unlike BooksPostRunnable, which uses
        // getInstance. It receives the adapter's data list and the statisticsId chosen above.
        val instance = ScrollListenerUtils()
        instance.scrollMultiListener(rvZone, zoneAdapter.data,allMap,statisticsId)
    }

    /**
     * page is captured by the callbacks, so handleBookData knows whether to replace the list or
     * append to it. typeId, by contrast, is read again when each callback runs.
     */
    private fun loadBooks(page: Int) {
        (context as BaseActivity).showLoading()

        BookApi.getInstance().getBookTypeList(typeId,page).subscribe(object :
            ResponseSubscriber<BookTypeResp>() {

            override fun onSuccess(resp: BookTypeResp?) {
                super.onSuccess(resp)
                handleBookData(resp, page, false)
                //统计上报
                resp?.result?.statistics_id?.let { AdEventTracker.Reporter.report(10, it, typeId = typeId.toString()) }
            }
            override fun onError(e: Throwable?) {
                super.onError(e)
                // The fallback is the cached page 1 of this type, for page 1 only. A failed later
                // page adds nothing.
                val cacheData = if (page == 1) CachePrefs.getBookType(typeId, 1) else null
                // Both refresh and load-more indicators are stopped here, because handleBookData
                // only stops them when the response it gets counts as a success.
                handleBookData(cacheData, page, true)
                mZoneRll.apply {
                    finishLoadMore()
                    finishRefresh()
                }
            }


            override fun onFinish(
                success: Boolean,
                resp: BookTypeResp?,
                e: Throwable?
            ) {
                super.onFinish(success, resp, e)
                (context as BaseActivity).hideLoading()
            }
        })

    }

    /**
     * Nothing happens unless AppUtils.isSuccess accepts the code. For page 1, allMap and the
     * footer are cleared and the list is replaced. A non-empty list also scrolls to the top, and
     * network data is cached as page 1 of typeId and posted to BooksPostRunnable.
     * setNoMoreData(false) then re-enables load-more. For a later page, books are appended and
     * currentPage advances. An empty later page marks the end and adds the bottom-line footer; the
     * next page 1 removes that footer again.
     */
    private fun handleBookData(resp: BookTypeResp?, page: Int, isCache: Boolean) {
        if (AppUtils.isSuccess(resp?.code)) {
            if (page == 1) {
                allMap.clear()
                zoneAdapter.removeAllFooterView()
                resp?.result?.book_list?.let {
                    if (it.isEmpty()) {
                        // An empty page 1 still replaces the list, so the books of the previous
                        // type do not stay on screen. It is neither cached nor logged.
                        zoneAdapter.replaceData(buildMultiEntities(it))
                    } else {
                        val list = buildMultiEntities(it)
                        zoneAdapter.replaceData(list)
                        rvZone.scrollToPosition(0)
                        if (!isCache) {
                            CachePrefs.setBookType(resp, typeId, 1)
                            Handler().post(BooksPostRunnable(list, this, isCache, resp))
                        }
                    }

                }
                mZoneRll.apply {
                    finishRefresh()
                    setNoMoreData(false)
                }
            } else {
                // A missing result or book_list counts as 0 books, so it is treated as the end of
                // the list.
                if (resp?.result?.book_list?.size ?: 0 > 0) {
                    resp?.result?.book_list?.let {
                        zoneAdapter.addData(buildMultiEntities(it))
                    }
                    currentPage = page
                    mZoneRll.finishLoadMore()
                } else {
                    mZoneRll.finishLoadMoreWithNoMoreData()
                    val inflate = LayoutInflater.from(context).inflate(R.layout.view_footer_bottomline, null)
                    zoneAdapter.addFooterView(inflate)
                }

            }

        }
    }

    /**
     * Each book becomes a type-1 entry. i is incremented before the test, so the test counts books
     * already added. For example, 12 books get an ad check after the 5th and 10th books, giving at
     * most 14 entries; no ad follows the last 2 books. When popRankFeed returns null, no ad entry
     * is added at that spot.
     */
    fun buildMultiEntities(books: List<Books.Book>): List<MultiBooksEntity> {
        val list = ArrayList<MultiBooksEntity>()

        var i = 0
        val size = books.size
        while (i < size) {
            val mb = MultiBooksEntity(1)
            mb.book = books[i]
            list.add(mb)

            // 每5本书后插入一条信息流广告
            if ((++i) % 5 == 0) {
                val feedAd = AdManager.instance.popRankFeed(context as Activity)
                if (feedAd != null) {
                    val mb1 = MultiBooksEntity(2)
                    mb1.ad = feedAd
                    mb1.spanSize = 7
                    mb1.adType = 7
                    list.add(mb1)
                }
            }

        }
        return list
    }

    /**
     * convert uses the same colours as highlightTitle. Rows bound later, or rebound by
     * replaceData, therefore match selPosition even when highlightTitle could not reach their
     * views.
     */
    inner class TitleAdapter : BaseQuickAdapter<CateRankResp.CateRankBean, BaseViewHolder>(R.layout.item_rank_title) {
        override fun convert(
            helper: BaseViewHolder,
            item: CateRankResp.CateRankBean
        ) {
            val position = helper.layoutPosition
            helper.setText(R.id.titleTv, item.type_name)
            val title = helper.getView<TextView>(R.id.titleTv)
            val tag = helper.getView<TextView>(R.id.titleTag)
            if (position == selPosition) {
                title.setTextColor(resources.getColor(R.color.colorPrimary))
                title.setBackgroundResource(R.color.white)
                tag.setBackgroundResource(R.color.colorPrimary)
            } else {
                title.setTextColor(resources.getColor(R.color._333333))
                title.setBackgroundResource(R.color._EEEEEE)
                tag.setBackgroundResource(R.color.transparent)
            }
        }

    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun refresh(event: FenLeiRefreshEvent) {
        // autoRefresh starts the layout's refresh, and the refresh listener set in initListeners
        // then reloads page 1 of the current type.
        mZoneRll.autoRefresh()
        LogUtils.e("========>>> 分类免广告")
    }

}
