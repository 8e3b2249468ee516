/*
 * Loads the store modules for one channel, turns each module into one or more ShuChengResultEntity
 * rows and shows them in a three-column grid through SexAdapter. A server answer with a success
 * code is saved with CachePrefs before it is shown; a failed call or any other code shows this
 * channel's cached copy instead. Pull-to-refresh runs the same load again. The fragment is
 * registered on EventBus from onCreate to onDestroy, and its two handlers react to 换一换 requests
 * and to module scroll reports only while this is the visible page. After each rebuild,
 * ScrollListenerUtils gets the row list, the shared exposure map and this channel's prefix to
 * report the rows seen.
 */
package com.zalratec.hailiangxs.page.main.shucheng

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.StatLabels
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.MultiBooksResp
import com.zalratec.hailiangxs.bean.MyChannelResp
import com.zalratec.hailiangxs.bean.ShuChengResp
import com.zalratec.hailiangxs.bean.ShuChengResult
import com.zalratec.hailiangxs.bean.SrollUploadEvent
import com.zalratec.hailiangxs.manager.AdManager
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.manager.ClickTracker
import com.zalratec.hailiangxs.page.detail.BookDetailActivity
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.utils.AppUtils
import com.zalratec.hailiangxs.utils.ScrollListenerUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * One store channel: the server's modules for it (cached for offline use) as SexAdapter rows.
 * module_type picks the rows: 1 top banner, 2 headlines, 3 rank cards, 8 horizontal recommend,
 * 12 editor's pick, 13 "like" cards, 4/5/6/7/other book rows (info, small info, grid, top-ranked
 * grid, simple grid); a module whose right title is 换一换 can be swapped for a new batch.
 */
class SexFragment : Fragment() {
    /**
     * Read from the "type_id" argument. It picks what to load and what to cache, and forms the
     * statistics prefix; for example, channel 5 gives "store_5_".
     */
    private var channelId = 0
    private var channelName = ""
    /**
     * The channel's sex from the arguments, handed to SexAdapter. It is 1 when there are no
     * arguments.
     */
    private var gender = 1
    /**
     * Page counter for 换一换 requests. It is incremented before use, so the first request asks for
     * pn 2 and each later one for the next page, even when an earlier request failed.
     */
    private var changeTurn = 1
    /**
     * The list given to SexAdapter when it is built. changeData and the scroll reports read the
     * current rows from it.
     */
    private val data = ArrayList<ShuChengResultEntity>()
    /**
     * Exposure bookkeeping shared with ScrollListenerUtils. It is cleared before each rebuild of
     * the rows.
     */
    private val allMap = HashMap<Int, Int>()
    private lateinit var adapter: SexAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var refresh: SmartRefreshLayout

    companion object {
        /**
         * Puts the channel's id, name and sex into the arguments bundle, which onCreate reads
         * back. The framework keeps arguments when it re-creates the fragment, which constructor
         * values would not survive.
         */
        fun newInstance(channel: MyChannelResp.Channel): SexFragment {
            val fragment = SexFragment()
            val args = Bundle()
            args.putInt("type_id", channel.type_id)
            args.putString("name", channel.name)
            args.putInt("sex", channel.sex)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Prefix for the labels this page passes to the detail page and to the exposure reports.
     */
    fun statisticsPrefix(): String = "store_${channelId}_"

    /**
     * Label used for click tracking, made from the store channel label and the channel name,
     * joined by "-".
     */
    fun pageName(): String = StatLabels.STORE_CHANNEL + "-" + channelName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        channelId = arguments?.getInt("type_id") ?: 0
        channelName = arguments?.getString("name") ?: ""
        gender = arguments?.getInt("sex") ?: 1
        // Registration lasts until onDestroy, not just while the view exists. Every store channel
        // page receives the same events, so both handlers first check userVisibleHint.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.view_recyclerview, container, false)
        recyclerView = root.findViewById(R.id.mRecyclerView)
        refresh = root.findViewById(R.id.mRefresh)
        adapter = SexAdapter(this, data, gender)
        // Three columns. FOOTER, EDITOR and RECYCLERVIEW rows take one column each, so three of
        // them share a line; every other type, and a position with no item, spans all three.
        val manager = GridLayoutManager(activity, 3)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int = when (adapter.getItem(position)?.itemType) {
                ShuChengResultEntity.FOOTER, ShuChengResultEntity.EDITOR, ShuChengResultEntity.RECYCLERVIEW -> 1
                else -> 3
            }
        }
        recyclerView.layoutManager = manager
        adapter.bindToRecyclerView(recyclerView)
        // Book rows open the book's detail page.
        adapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            // Rows without a bookItem (titles, banners, ads and the last row) ignore taps. For a
            // book, the source label is the prefix plus the row's statistics id, e.g. "store_5_"
            // followed by the module's id.
            val book = item?.bookItem ?: return@OnItemClickListener
            BookDetailActivity.start(activity, book.book_id, statisticsPrefix() + item.statisticsId)
            XsApp.getInstance().trackEventWithLabel(StatLabels.STORE_CHANNEL_BOOK_CLICK, pageName() + "-" + item.moduleName + "-" + book.book_name + "-" + book.book_id)
        })
        // Only pull-to-refresh is offered. Every load replaces the whole page instead of
        // appending.
        refresh.setEnableLoadMore(false)
        refresh.setOnRefreshListener(OnRefreshListener { load() })
        load()
        return root
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun load() {
        BookApi.getInstance().getShuCheng(channelId).subscribe(object : ResponseSubscriber<ShuChengResp>() {
            override fun onSuccess(resp: ShuChengResp?) {
                // Only a success code is written to the cache, overwriting the previous copy for
                // this channel. Any other code shows the cache, so a bad answer never replaces
                // cached modules.
                if (AppUtils.isSuccess(resp?.code)) {
                    CachePrefs.setShuCheng(resp, channelId)
                    show(resp?.result)
                } else {
                    show(CachePrefs.getShuCheng(channelId).result)
                }
            }

            // A network failure also falls back to the cache. If nothing was ever cached, show
            // ignores the null and the old rows stay.
            override fun onFail(message: String?) {
                show(CachePrefs.getShuCheng(channelId).result)
            }

            override fun onFinish(success: Boolean, resp: ShuChengResp?, e: Throwable?) {
                // Stops the pull-to-refresh animation for this load.
                refresh.finishRefresh()
            }
        })
    }

    /** Nothing to show (no answer and no cache) keeps the rows already shown. */
    private fun show(modules: List<ShuChengResult>?) {
        // buildEntities casts activity to Activity, so a detached fragment, whose activity is
        // null, has to stop here.
        if (modules == null || activity == null) return
        adapter.setCanLoad()
        // Exposure state from the previous rows is dropped before the new rows go in.
        allMap.clear()
        adapter.replaceData(buildEntities(modules))
        ScrollListenerUtils.getInstance().scrollMultiListener(recyclerView, data, allMap, statisticsPrefix())
        // Posted, so the first exposure report runs after the list has laid out the new rows
        // instead of before.
        recyclerView.post { ScrollListenerUtils.getInstance().uploadMultiLog(recyclerView, data, allMap, statisticsPrefix()) }
    }

    /**
     * Every module adds its own rows in server order, and a BOOK_TOP row always closes the list,
     * even when there are no modules. Example: a type 4 module with three books and right title
     * "更多" gives a BOOK_INFO title, then three BOOK_INFO_1 rows with isShowLine true, true, false,
     * then an AD_FEED row if AdManager hands one back.
     */
    private fun buildEntities(modules: List<ShuChengResult>): List<ShuChengResultEntity> {
        val list = ArrayList<ShuChengResultEntity>()
        for (m in modules) {
            val type = m.module_type
            // Each row copies the module's name, statistics id, type id and module type, keeps the
            // whole module, and stores its block list under module_type. title_right holds the
            // statistics id here; title() overwrites it.
            fun entity(itemType: Int) = ShuChengResultEntity(itemType).apply {
                module_name = m.module_name
                statistics_id = m.statistics_id
                type_id = m.type_id
                type_mode = type
                title_right = m.statistics_id
                scResult = m
                blockListMap[type] = m.block
            }
            // Titles show the module's right title as their tip; they take no part in exposure
            // reports (nor, for the recommend row, in its SrollUploadEvent).
            fun title(itemType: Int) = entity(itemType).apply {
                title_right = m.right_title ?: ""
                neeedUploadClick = true
                // A recommend title gets type_mode 0, so it can never match changeData's filter on
                // module type.
                if (type == 8) type_mode = 0
            }
            when (type) {
                1 -> list.add(entity(ShuChengResultEntity.TOP_BANNER))
                2 -> list.add(entity(ShuChengResultEntity.BANNER))
                3 -> {
                    list.add(title(ShuChengResultEntity.BOOK_INFO))
                    list.add(entity(ShuChengResultEntity.BOOK_GOOD_SMALL))
                }
                8 -> {
                    list.add(title(ShuChengResultEntity.TITLE_COMMEND))
                    list.add(entity(ShuChengResultEntity.RANK))
                }
                12 -> list.add(entity(ShuChengResultEntity.READ))
                13 -> {
                    list.add(title(ShuChengResultEntity.BOOK_INFO))
                    // Type 13 gives one LIKE row per block entry. A null block leaves only the
                    // title.
                    m.block?.forEach { list.add(entity(ShuChengResultEntity.LIKE).apply { blockItem = it }) }
                }
                else -> {
                    // Only a right title of exactly "换一换" gives the swap title that can send a
                    // ChangeDataEvent. Any other title, or null, gives a plain BOOK_INFO title.
                    list.add(title(if (m.right_title == "换一换") ShuChengResultEntity.TITLE_CHANGE else ShuChengResultEntity.BOOK_INFO))
                    val rowType = when (type) {
                        4 -> ShuChengResultEntity.BOOK_INFO_1
                        5 -> ShuChengResultEntity.BOOK_INFO_2
                        6 -> ShuChengResultEntity.FOOTER
                        7 -> ShuChengResultEntity.EDITOR
                        else -> ShuChengResultEntity.RECYCLERVIEW
                    }
                    // A null book_list adds no book rows. isShowLine is false only on the last
                    // book, so no divider follows it.
                    val books = m.book_list ?: ArrayList()
                    books.forEachIndexed { i, book ->
                        list.add(entity(rowType).apply {
                            bookItem = book
                            bookPosition = i
                            isShowLine = i < books.size - 1
                        })
                    }
                    // Only type 7 gets a MORE row, placed after its books.
                    if (type == 7) list.add(entity(ShuChengResultEntity.MORE))
                    // Each module in this branch asks AdManager for one feed ad, and no ad row is
                    // added when none comes back. Ad rows copy no module fields, so changeData's
                    // filter never selects them.
                    AdManager.instance.popSCFeed(activity as Activity)?.let {
                        list.add(ShuChengResultEntity(ShuChengResultEntity.AD_FEED).apply {
                            ttFeedAd = it
                            needReportClick = true
                        })
                    }
                }
            }
        }
        list.add(ShuChengResultEntity(ShuChengResultEntity.BOOK_TOP))
        return list
    }

    /** 换一换 on one of this page's modules: its book rows get the server's next batch. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeData(event: ClickTracker.ChangeDataEvent) {
        // Every channel page receives the same event, so only the page on screen answers it.
        if (!userVisibleHint) return
        // The module's book rows, matched on type id and module type. For example, six book rows
        // ask the server for count 6.
        val rows = data.filter { it.type_id == event.typeId && it.type_mode == event.moduleType && it.bookItem != null }
        if (rows.isEmpty()) return
        val params = HashMap<String, String>()
        params["type_id"] = event.typeId.toString()
        params["count"] = rows.size.toString()
        // The counter moves before the request is sent, so a failed request still uses up its page
        // number.
        params["pn"] = (++changeTurn).toString()
        BookApi.getInstance().changeBookList(params).subscribe(object : ResponseSubscriber<MultiBooksResp>() {
            override fun onSuccess(resp: MultiBooksResp?) {
                val books = resp?.result
                if (!AppUtils.isSuccess(resp?.code) || books == null) return
                // New books replace the existing rows' books in order. With fewer books than rows,
                // the extra rows keep their old book; extra books are dropped. A failed code or a
                // null result leaves every row unchanged.
                rows.forEachIndexed { i, row -> if (i < books.size) row.bookItem = books[i] }
                // The rows are the same objects held in data, so a full redraw is enough to show
                // the new books.
                adapter.notifyDataSetChanged()
            }
        })
    }

    /** The recommend (8) and editor's pick (12) rows report their own visible books. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun uploadModule(event: SrollUploadEvent) {
        if (!userVisibleHint) return
        // Any other module type is ignored.
        if (event.typeMode == 8) adapter.uploadCommendLog() else if (event.typeMode == 12) adapter.uploadEditorLog()
    }
}
