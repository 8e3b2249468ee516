/*
 * Binds a book-store feed of mixed row kinds into a RecyclerView, where each row is a
 * ShuChengResultEntity whose itemType picks both its layout and its binding method. The init block
 * registers one layout per type; convert routes each row through convertItem to one set* method,
 * which fills views from the entity's bookItem, blockItem, blockListMap or scResult. Clicks open
 * BookDetailActivity or ZoneActivity with fragment.statisticsPrefix() plus the row's statisticsId,
 * and log events through XsApp. The two horizontal sub-lists (commend and editor) are built once
 * into adapter fields and reused until setCanLoad clears their load flags; uploadCommendLog and
 * uploadEditorLog read those fields, so they only report after the matching row has been bound.
 * Feed-ad rows register with the TT SDK and report a show and a click at most once per entity
 * through flags on the entity.
 */
package com.zalratec.hailiangxs.page.main.shucheng

import android.app.Activity
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.StatLabels
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.bean.ShuChengResult
import com.zalratec.hailiangxs.commonViews.UpView
import com.zalratec.hailiangxs.manager.ClickTracker
import com.zalratec.hailiangxs.page.detail.BookDetailActivity
import com.zalratec.hailiangxs.page.search.flowlayout.FlowLayout
import com.zalratec.hailiangxs.page.search.flowlayout.TagAdapter
import com.zalratec.hailiangxs.page.search.flowlayout.TagFlowLayout
import com.zalratec.hailiangxs.page.zone.ZoneActivity
import com.zalratec.hailiangxs.utils.AdEventTracker
import com.zalratec.hailiangxs.utils.AppUtils
import com.zalratec.hailiangxs.utils.LogUtils
import com.zalratec.hailiangxs.utils.ScrollListenerUtils
import com.zalratec.hailiangxs.utils.SpacingItemDecoration
import com.zalratec.hailiangxs.utils.image.ImageLoader
import com.stx.xhb.xbanner.XBanner
import com.stx.xhb.xbanner.transformers.Transformer

/**
 * Multi-type adapter for one gender's store page; the fragment supplies statisticsPrefix() and
 * pageName(), which every click handler reads at click time, so the tracking ids follow the
 * fragment's current values rather than those at bind time.
 */
class SexAdapter(
    val fragment: SexFragment,
    data: List<ShuChengResultEntity>,
    val gender: Int
) : BaseMultiItemQuickAdapter<ShuChengResultEntity, BaseViewHolder>(data) {

    /**
     * Read once at construction: fragment.activity is cast to a non-null Activity, so the adapter
     * must be created while the fragment is attached, otherwise the cast throws.
     */
    var activity: Activity = fragment.activity as Activity

    /**
     * Each itemType constant is bound to one layout here; a type without a registration cannot be
     * inflated by BaseMultiItemQuickAdapter, so any new type needs both a line here and a branch
     * in convertItem.
     */
    init {
        addItemType(ShuChengResultEntity.TOP_BANNER, R.layout.item_sc_banner)
        addItemType(ShuChengResultEntity.BANNER, R.layout.item_sc_read)
        addItemType(ShuChengResultEntity.BOOK_GOOD_SMALL, R.layout.item_sc_rank)
        addItemType(ShuChengResultEntity.BOOK_INFO, R.layout.item_sc_title)
        addItemType(ShuChengResultEntity.TITLE_CHANGE, R.layout.item_sc_title_change)
        addItemType(ShuChengResultEntity.TITLE_COMMEND, R.layout.item_sc_title_commend)
        addItemType(ShuChengResultEntity.BOOK_INFO_2, R.layout.item_book_info1)
        addItemType(ShuChengResultEntity.RECYCLERVIEW, R.layout.item_book_info2)
        addItemType(ShuChengResultEntity.FOOTER, R.layout.item_book_small)
        addItemType(ShuChengResultEntity.EDITOR, R.layout.item_book_top)
        addItemType(ShuChengResultEntity.BOOK_INFO_1, R.layout.item_book_info)
        addItemType(ShuChengResultEntity.BOOK_TOP, R.layout.view_footer_bottomline)
        addItemType(ShuChengResultEntity.AD_FEED, R.layout.lt_book_info_ad)
        addItemType(ShuChengResultEntity.RANK, R.layout.view_recyclerview_norefresh)
        addItemType(ShuChengResultEntity.READ, R.layout.item_sc_editor)
        addItemType(ShuChengResultEntity.LIKE, R.layout.item_sc_like)
        addItemType(ShuChengResultEntity.MORE, R.layout.item_sc_more)
    }

    override fun convert(helper: BaseViewHolder, item: ShuChengResultEntity) {
        convertItem(helper, item)
    }

    /**
     * Dispatches on itemType. RECYCLERVIEW and FOOTER share setBookSimple. READ rows are bound
     * only when scResult is present, and AD_FEED rows require ttFeedAd to be set, since the !!
     * throws on null.
     */
    private fun convertItem(helper: BaseViewHolder, item: ShuChengResultEntity) {
        when (item.itemType) {
            ShuChengResultEntity.TOP_BANNER -> setBanner(helper, item)
            ShuChengResultEntity.BANNER -> setRead(helper, item)
            ShuChengResultEntity.BOOK_GOOD_SMALL -> setRank(helper, item)
            ShuChengResultEntity.RANK -> setCommend(helper, item)
            ShuChengResultEntity.READ -> item.scResult?.let {
                setEditor(helper, it)
            }
            ShuChengResultEntity.BOOK_INFO -> setTitle(helper, item)
            ShuChengResultEntity.TITLE_CHANGE -> setTitleChange(helper, item)
            ShuChengResultEntity.TITLE_COMMEND -> setTitleCommend(helper, item)
            ShuChengResultEntity.BOOK_INFO_2 -> setBookInfo1(helper, item)
            ShuChengResultEntity.RECYCLERVIEW -> setBookSimple(helper, item)
            ShuChengResultEntity.BOOK_INFO_1 -> setBookInfo(helper, item)
            ShuChengResultEntity.FOOTER -> setBookSimple(helper, item)
            ShuChengResultEntity.EDITOR -> setBookTop(helper, item)
            ShuChengResultEntity.LIKE -> setLike(helper, item)
            ShuChengResultEntity.MORE -> setMore(helper, item)
            ShuChengResultEntity.AD_FEED -> renderAd(helper, item.ttFeedAd!!)
        }
    }

    /**
     * 轮播
     */
    private fun setBanner(holder: BaseViewHolder, item: ShuChengResultEntity) {
        // Takes the book list of the first block under key 1 of blockListMap; a missing key or an
        // empty block list falls back to an empty list, which hides the banner below.
        val bookList = item.blockListMap[1]?.getOrNull(0)?.book_list ?: ArrayList()
        val xbanner = holder.getView<XBanner>(R.id.mBanner)//Bannner的实例
        if (bookList.isEmpty()) {
            xbanner.visibility = View.GONE
            return
        }
        xbanner.setPageTransformer(Transformer.Default)
        xbanner.visibility = View.VISIBLE
        // Auto-play is on only with two or more books, so a single-image banner stays still.
        xbanner.setAutoPlayAble(if (bookList.size <= 1) false else true)

        // The banner data is the same bookList the click listener indexes, so position in
        // onItemClick maps straight to a book; BannerImageLoader relies on each model being a
        // Books.Book.
        xbanner.setBannerData(R.layout.item_banner, bookList)
        xbanner.setOnItemClickListener(object : XBanner.OnItemClickListener {
            override fun onItemClick(banner: XBanner?, model: Any?, view: View?, position: Int) {
                val jumpId = bookList[position].jump_id
                val bookId = bookList[position].book_id
                AppUtils.instance.handleBannerJump(
                    activity, jumpId, bookId,
                    fragment.statisticsPrefix() + item.statisticsId
                )
            }
        })
        xbanner.loadImage(BannerImageLoader)

    }

    private fun setRead(holder: BaseViewHolder, item: ShuChengResultEntity) {
        // Reads the first block under key 2; with no block the list is empty and UpView receives
        // an empty view list.
        val bookList: List<Books.Book>? = item.blockListMap[2]?.getOrNull(0)?.book_list
        val mBooksList = bookList?: ArrayList()
        val mUpView = holder.getView<UpView>(R.id.upView)
        //在循环中添加View
        val mViewList = ArrayList<View>()
        for (i in mBooksList.indices) {
            mViewList.add(createView(i, mBooksList,item))
        }
        mUpView.setViews(mViewList)
    }

    /**
     * 创建UpView的页面
     */
    private fun createView(i: Int, mBooksList: List<Books.Book>,item: ShuChengResultEntity): View {
        val book = mBooksList[i]
        val book_name = book.book_name
        val contentStr = book_name + " - " + book.book_brief
        val tv = TextView(activity)
        tv.text = contentStr
        tv.textSize = 13f
        tv.setSingleLine()
        tv.ellipsize = TextUtils.TruncateAt.END
        tv.setTextColor(Color.parseColor("#333333"))

        tv.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // A click opens the book detail page, then logs a book-click event labelled
                // page-module-bookname-bookid and a column-click event labelled page-module.
                BookDetailActivity.start(activity,book.book_id,fragment.statisticsPrefix()+item.statisticsId)
                XsApp.getInstance().trackEventWithLabel(StatLabels.STORE_CHANNEL_BOOK_CLICK,fragment.pageName()+"-"+item.moduleName+"-"+book.book_name+"-"+book.book_id)
                XsApp.getInstance().trackEventWithLabel(StatLabels.STORE_CHANNEL_COLUMN_CLICK,fragment.pageName()+"-"+item.moduleName);
            }
        })
        return tv
    }

    private fun setRank(holder: BaseViewHolder, item: ShuChengResultEntity) {
        // The rank card reads block group 3, up to three blocks, one for each of layout1..layout3.
        // Each block fills a title and up to three covers, according to how many books it has; a
        // card without a block keeps its placeholder.
        val blockBeans = item.blockListMap[3]
        // Each of the three cards opens ZoneActivity with its own block's type_id only when that
        // block exists; the column-click event is logged on every click, even when no block backs
        // the card.
        holder.getView<RelativeLayout>(R.id.layout1).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val name = item.statisticsId
                val statisticsId = fragment.statisticsPrefix()+name
                if (blockBeans?.getOrNull(0) != null) {
                    ZoneActivity.factory.start(activity,blockBeans[0].type_id,statisticsId,blockBeans[0].type_id.toString())
                }
                XsApp.getInstance().trackEventWithLabel(StatLabels.STORE_CHANNEL_COLUMN_CLICK,fragment.pageName()+"-"+item.moduleName);
            }
        })
        holder.getView<LinearLayout>(R.id.layout2).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val name = item.statisticsId
                val statisticsId = fragment.statisticsPrefix()+name
                if (blockBeans?.getOrNull(1) != null) {
                    ZoneActivity.factory.start(activity,blockBeans[1].type_id,statisticsId,blockBeans[1].type_id.toString())
                }
                XsApp.getInstance().trackEventWithLabel(StatLabels.STORE_CHANNEL_COLUMN_CLICK,fragment.pageName()+"-"+item.moduleName);
            }
        })
        holder.getView<LinearLayout>(R.id.layout3).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val name = item.statisticsId
                val statisticsId = fragment.statisticsPrefix()+name
                if (blockBeans?.getOrNull(2) != null) {
                    ZoneActivity.factory.start(activity,blockBeans[2].type_id,statisticsId,blockBeans[2].type_id.toString())
                }
                XsApp.getInstance().trackEventWithLabel(StatLabels.STORE_CHANNEL_COLUMN_CLICK,fragment.pageName()+"-"+item.moduleName);
            }
        })
        // Only the first card shows a book name, wrapped as 《name》; for a first book named X the
        // text becomes 《X》, and a null name leaves the previous text untouched.
        val layout1type = holder.getView<TextView>(R.id.layout1_book_tv)
        val list11 = blockBeans?.getOrNull(0)?.book_list
        val list12 = blockBeans?.getOrNull(1)?.book_list
        val list13 = blockBeans?.getOrNull(2)?.book_list
        val size1 = list11?.size ?: 0
        val size2 = list12?.size ?: 0
        val size3 = list13?.size ?: 0
        if (size1 > 0) {
            holder.getView<TextView>(R.id.layout1_title_tv).text = blockBeans?.get(0)?.block_name
            val bookName = list11?.get(0)?.book_name
            if (bookName != null) {
                layout1type.text = "《" + bookName + "》"
            }
            list11?.get(0)?.book_cover?.let {
                setImg(holder.getView<ImageView>(R.id.layout1_img1), it)
            }
        }
        // The size checks guard each index; for a block with two books, img1 and img2 are loaded
        // and img3 keeps whatever image it already had.
        if (size1 > 1 && list11 != null) {
            list11[1]?.book_cover?.let {
                setImg(holder.getView<ImageView>(R.id.layout1_img2), it)
            }
        }
        if (size1 > 2 && list11 != null) {
            list11[2]?.book_cover?.let {
                setImg(holder.getView<ImageView>(R.id.layout1_img3), it)
            }
        }
        if (size2 > 0) {
            holder.getView<TextView>(R.id.layout2_title).text = blockBeans?.get(1)?.block_name
            list12?.get(0)?.book_cover?.let {
                setImg(holder.getView<ImageView>(R.id.layout2_img1), it)
            }
        }
        if (size2 > 1 && list12 != null) {
            list12[1]?.book_cover?.let {
                setImg(holder.getView<ImageView>(R.id.layout2_img2), it)
            }
        }
        if (size2 > 2 && list12 != null) {
            list12[2]?.book_cover?.let {
                setImg(holder.getView<ImageView>(R.id.layout2_img3), it)
            }
        }
        if (size3 > 0) {
            holder.getView<TextView>(R.id.layout3_title).text = blockBeans?.get(2)?.block_name
            list13?.get(0)?.book_cover?.let {
                setImg(holder.getView<ImageView>(R.id.layout3_img1), it)
            }
        }
        if (size3 > 1 && list13 != null) {
            list13[1]?.book_cover?.let {
                setImg(holder.getView<ImageView>(R.id.layout3_img2), it)
            }
        }
        if (size3 > 2 && list13 != null) {
            list13[2]?.book_cover?.let {
                setImg(holder.getView<ImageView>(R.id.layout3_img3), it)
            }
        }
    }

    /**
     * Loads a cover into an ImageView; callers only pass non-null URLs, reached through let.
     */
    private fun setImg(imageView: ImageView, url: String) {
        ImageLoader.loadImage(imageView, url)
    }

    /**
     * Binds a section header; the right-hand tip opens ZoneActivity for the row's typeId.
     */
    private fun setTitle(holder: BaseViewHolder, item: ShuChengResultEntity) {
        holder.setText(R.id.tvTitle, item.moduleName)
            .setText(R.id.tvTitleTip, item.rightTitle)

        holder.getView<TextView>(R.id.tvTitleTip).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val name = item.statisticsId
                val statisticsId = fragment.statisticsPrefix()+name
                ZoneActivity.factory.start(activity,item.typeId,statisticsId,item.typeId.toString())
                XsApp.getInstance().trackEventWithLabel(StatLabels.STORE_CHANNEL_COLUMN_CLICK,fragment.pageName()+"-"+item.moduleName);
            }
        })
        // Visibility is set in both branches because holders are recycled; a header from a row
        // whose moduleType is 13 must not leave the tip hidden for a later row.
        if (item.moduleType == 13){
            holder.getView<TextView>(R.id.tvTitleTip).visibility = View.GONE
        }else{
            holder.getView<TextView>(R.id.tvTitleTip).visibility = View.VISIBLE
        }
    }

    /**
     * Binds a header with a change control: a tap rotates the icon, reports through
     * ClickTracker.changeData with the row's typeId, moduleType and moduleName, and logs a
     * column-click event.
     */
    private fun setTitleChange(holder: BaseViewHolder, item: ShuChengResultEntity) {
        holder.setText(R.id.tvTitle, item.moduleName)
        val changeIv = holder.getView<ImageView>(R.id.ivChangeData)

        holder.getView<LinearLayout>(R.id.changeLayout).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                AppUtils.instance.rotateView(changeIv)
                ClickTracker.changeData(item.typeId, item.moduleType, item.moduleName)
                XsApp.getInstance().trackEventWithLabel(StatLabels.STORE_CHANNEL_COLUMN_CLICK,fragment.pageName()+"-"+item.moduleName);
            }
        })
    }

    private fun setTitleCommend(holder: BaseViewHolder, item: ShuChengResultEntity) {
        holder.setText(R.id.tvTitle, item.moduleName)
    }

    /**
     * Binds a "more" link that opens ZoneActivity for the row's typeId and logs a column-click
     * event.
     */
    private fun setMore(holder: BaseViewHolder, item: ShuChengResultEntity) {
        holder.getView<TextView>(R.id.tvMore).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val name = item.statisticsId
                val statisticsId = fragment.statisticsPrefix()+name
                ZoneActivity.factory.start(activity,item.typeId,statisticsId,item.typeId.toString())
                XsApp.getInstance().trackEventWithLabel(StatLabels.STORE_CHANNEL_COLUMN_CLICK,fragment.pageName()+"-"+item.moduleName);
            }
        })
    }

    /**
     * State of the horizontal list bound by setCommend; these fields outlive the row's holder so
     * uploadCommendLog can read the list later. They stay null until the first RANK row is bound.
     */
    private var commendAdapter: CommendAdapter? = null
    private var commendRv: RecyclerView? = null
    private var commendManager: LinearLayoutManager? = null
    /**
     * Once true, setCommend returns at once, so later binds of a RANK row keep the list built
     * first; setCanLoad resets it.
     */
    private var commendIsLoad = false

    /**
     * Exposure bookkeeping shared with ScrollListenerUtils. It is cleared before every upload and
     * on every rebuild so a fresh pass starts empty.
     */
    private val commendAllMap = HashMap<Int, Int>()
    private var commendStatisticsId: String = ""
    /**
     * Reports exposure for the commend list. It builds the visible range [first, last] from
     * commendManager; with no manager yet both ends are 0. The map is emptied, the range, books,
     * map and prefixed id are passed to uploadLog, and then scrollListener is attached to
     * commendRv. Both steps need setCommend to have run, since commendAdapter and commendRv are
     * null until then.
     */
    fun uploadCommendLog() {
        val commendBookShow = IntArray(2)
        commendBookShow[0] = commendManager?.findFirstVisibleItemPosition() ?: 0//横滑RecyclerLayoutManager
        commendBookShow[1] = commendManager?.findLastVisibleItemPosition() ?: 0
        commendAllMap.clear()
        if (commendAdapter?.data != null) {
            //上传曝光日志(横屏)
            ScrollListenerUtils.getInstance().uploadLog(
                commendBookShow, commendAdapter?.data!!,
                commendAllMap, fragment.statisticsPrefix()+commendStatisticsId
            )
        }
        if (commendRv != null && commendAdapter?.data != null) {
            //横滑组件监听主屏滑动事件
            ScrollListenerUtils.getInstance().scrollListener(
                commendRv!!, commendAdapter?.data!!,
                commendAllMap, fragment.statisticsPrefix()+commendStatisticsId
            )
        }
    }

    /**
     * Builds the horizontal list from the first block under key 8 (empty when missing). A new
     * adapter and horizontal LinearLayoutManager are created each time the guard lets it through,
     * and the statistics id is saved for uploadCommendLog.
     */
    private fun setCommend(holder: BaseViewHolder, item: ShuChengResultEntity) {
        if (commendIsLoad) {
            return
        }
        commendStatisticsId = item.statisticsId
        commendAllMap.clear()
        val bookList = item.blockListMap[8]?.getOrNull(0)?.book_list ?: ArrayList()
        commendAdapter = CommendAdapter()
        commendRv = holder.getView(R.id.mRecyclerView)
        commendManager = LinearLayoutManager(activity)
        commendManager?.orientation = LinearLayoutManager.HORIZONTAL
        commendRv?.layoutManager = commendManager

        // The spacing decoration is added only when the RecyclerView has none, so rebuilding after
        // setCanLoad does not stack a second 10-unit gap on the same view.
        if (commendRv?.itemDecorationCount == 0) {
            commendRv?.addItemDecoration(SpacingItemDecoration(10, true))
        }

        // bindToRecyclerView attaches the adapter to the view before data is set; replaceData then
        // fills it with the block's books.
        commendAdapter?.bindToRecyclerView(commendRv)
        commendAdapter?.replaceData(bookList)
        commendIsLoad = true

        // The tapped book comes from the sub-adapter's own data by position, and is cast to
        // Books.Book because the listener is typed with wildcards.
        commendAdapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val book = adapter.getItem(position) as Books.Book
                val name = item.statisticsId
                val statisticsId = fragment.statisticsPrefix()+name
                BookDetailActivity.start(activity, book.book_id, statisticsId)
                XsApp.getInstance().trackEventWithLabel(StatLabels.STORE_CHANNEL_BOOK_CLICK,fragment.pageName()+"-"+item.moduleName+"-"+book.book_name+"-"+book.book_id)
                XsApp.getInstance().trackEventWithLabel(StatLabels.STORE_CHANNEL_COLUMN_CLICK,fragment.pageName()+"-"+item.moduleName);
            }
        })
    }

    /**
     * Rows of the commend list show title, brief, author, status and cover; a null book leaves the
     * texts empty or null and skips the status call.
     */
    inner class CommendAdapter : BaseQuickAdapter<Books.Book, BaseViewHolder>(
        R.layout.item_book_commend
    ) {

        override fun convert(holder: BaseViewHolder, item: Books.Book?) {
            convertBook(holder, item)
        }

        private fun convertBook(helper: BaseViewHolder, book: Books.Book?) {
            helper.setText(R.id.tv_book_title, book?.book_name)
                .setText(R.id.tv_book_intro, book?.book_brief)
                .setText(R.id.tv_book_author, book?.author_name)

            if (book != null) {
                AppUtils.instance.setBookStatus(helper.getView(R.id.tv_book_status), book.book_is_action)
            }
            ImageLoader.loadImage(helper.getView<ImageView>(R.id.iv_book_icon), book?.book_cover)
        }
    }


    /**
     * 编辑推荐
     */
    private var editorAdapter: EditorAdapter? = null
    private var editorRv: RecyclerView? = null
    private var editorManager: LinearLayoutManager? = null
    private var editorIsLoad = false
    private val editorAllMap = HashMap<Int, Int>()
    private var editorStatisticsId: String = ""
    /**
     * Binds the editor module from scResult rather than from the entity, using its first block for
     * author, intro, photo and books. It runs once until setCanLoad clears editorIsLoad.
     */
    private fun setEditor(holder: BaseViewHolder, scResult: ShuChengResult) {
        if (editorIsLoad) {
            return
        }
        editorAllMap.clear()
        editorStatisticsId = scResult.statistics_id
        val block = scResult.block?.getOrNull(0)
        val bookList = block?.book_list
        holder.getView<TextView>(R.id.tvTitle).text = scResult.module_name
        holder.getView<TextView>(R.id.tvTitleTip).text = scResult.right_title
        holder.getView<TextView>(R.id.tvContent).text = scResult.subhead
        // Only backgrounds longer than six characters are parsed; "#FFAA00" has seven and is
        // applied, while a shorter or empty value leaves the layout's own background in place.
        if (scResult.background.length > 6) {
            holder.getView<LinearLayout>(R.id.layout)
                .setBackgroundColor(Color.parseColor(scResult.background))
        }


        // With no block the concatenation still runs, so the text shows null in place of the
        // count.
        holder.getView<TextView>(R.id.tvBookNum).text = "共" + block?.num + "本书"
        holder.getView<TextView>(R.id.tvAuthor).text = block?.author
        holder.getView<TextView>(R.id.tvIntro).text = block?.intro
        ImageLoader.loadHeadImage(holder.getView<ImageView>(R.id.headImg), block?.author_photo)

        editorAdapter = EditorAdapter()
        editorRv = holder.getView(R.id.mRecyclerView)
        editorManager = LinearLayoutManager(activity)
        editorManager?.orientation = LinearLayoutManager.HORIZONTAL
        editorRv?.layoutManager = editorManager
        editorAdapter?.bindToRecyclerView(editorRv)
        // A null book list skips replaceData, leaving the new adapter empty.
        if (bookList != null) {
            editorAdapter?.replaceData(bookList)
        }
        editorIsLoad = true

        editorAdapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val book = adapter.getItem(position) as Books.Book
                // The statistics id is taken from scResult at click time, not from the
                // editorStatisticsId field.
                val statisticsId = fragment.statisticsPrefix()+scResult.statistics_id
                BookDetailActivity.start(activity, book.book_id, statisticsId)
                XsApp.getInstance().trackEventWithLabel(StatLabels.STORE_CHANNEL_BOOK_CLICK,fragment.pageName()+"-"+scResult.module_name+"-"+book.book_name+"-"+book.book_id)
                XsApp.getInstance().trackEventWithLabel(StatLabels.STORE_CHANNEL_COLUMN_CLICK,fragment.pageName()+"-"+scResult.module_name);
            }
        })

        // The tip opens ZoneActivity and logs only when a first block exists; otherwise the tap
        // does nothing.
        holder.getView<TextView>(R.id.tvTitleTip).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                block?.let {
                    ZoneActivity.factory.start(activity,block.type_id,fragment.statisticsPrefix()+editorStatisticsId,block.type_id.toString())
                    XsApp.getInstance().trackEventWithLabel(StatLabels.STORE_CHANNEL_COLUMN_CLICK,fragment.pageName()+"-"+scResult.module_name);
                }
            }
        })
    }

    /**
     * Same reporting steps as uploadCommendLog, applied to the editor list's manager, adapter,
     * view, map and statistics id.
     */
    fun uploadEditorLog() {
        val editorBookShow = IntArray(2)
        editorBookShow[0] = editorManager?.findFirstVisibleItemPosition() ?: 0//横滑RecyclerLayoutManager
        editorBookShow[1] = editorManager?.findLastVisibleItemPosition() ?: 0
        editorAllMap.clear()
        if (editorAdapter?.data != null) {
            //上传曝光日志(横屏)
            ScrollListenerUtils.getInstance().uploadLog(
                editorBookShow, editorAdapter?.data!!,
                editorAllMap, fragment.statisticsPrefix()+editorStatisticsId
            )
        }
        if (editorRv != null && editorAdapter?.data != null) {
            //横滑组件监听主屏滑动事件
            ScrollListenerUtils.getInstance().scrollListener(
                editorRv!!, editorAdapter?.data!!,
                editorAllMap, fragment.statisticsPrefix()+editorStatisticsId
            )
        }
    }

    /**
     * Rows of the editor list show only the book name and cover.
     */
    inner class EditorAdapter : BaseQuickAdapter<Books.Book, BaseViewHolder>(
        R.layout.item_book_info3
    ) {

        override fun convert(holder: BaseViewHolder, item: Books.Book?) {
            convertBook(holder, item)
        }

        private fun convertBook(helper: BaseViewHolder, book: Books.Book?) {
            helper.setText(R.id.mBookTv, book?.book_name)
            ImageLoader.loadImage(helper.getView(R.id.mCoverIv), book?.book_cover)
        }
    }


    /**
     * The author line is shown only for rows whose typeId is 6 and hidden for all others; both
     * branches are set because holders are recycled.
     */
    private fun setBookInfo1(holder: BaseViewHolder, item: ShuChengResultEntity) {
        val book = item.bookItem
        val authorTv = holder.getView<TextView>(R.id.mAuthorTv)
        if (item.typeId == 6) {
            authorTv.visibility = View.VISIBLE
        } else {
            authorTv.visibility = View.GONE
        }

        holder
            .setText(R.id.mBookTv, book?.book_name)
            .setText(R.id.mAuthorTv, book?.author_name)
        ImageLoader.loadImage(holder.getView(R.id.mCoverIv), book?.book_cover)
    }

    /**
     * Binds name, author and cover; used for both RECYCLERVIEW and FOOTER rows.
     */
    private fun setBookSimple(holder: BaseViewHolder, item: ShuChengResultEntity) {
        val book = item.bookItem

        holder
            .setText(R.id.mBookTv, book?.book_name)
            .setText(R.id.mAuthorTv, book?.author_name)
        ImageLoader.loadImage(holder.getView(R.id.mCoverIv), book?.book_cover)
    }

    /**
     * Binds a ranked book and a rank badge chosen by book_position.
     */
    private fun setBookTop(holder: BaseViewHolder, item: ShuChengResultEntity) {
        val book = item.bookItem

        holder.setText(R.id.mBookTv, book?.book_name)
        holder.setText(R.id.mAuthorTv, book?.author_name)
        ImageLoader.loadImage(holder.getView(R.id.mCoverIv), book?.book_cover)

        val topImg = holder.getView<ImageView>(R.id.mTopIv)
        // A null book or position -1 hides the badge. Positions 0 to 3 pick one of four drawables;
        // any other value shows the view without setting an image, so it keeps the drawable left
        // from an earlier bind.
        val pos = book?.book_position ?: -1
        if (pos == -1) {
            topImg.visibility = View.GONE
        } else {
            topImg.visibility = View.VISIBLE
            when (pos) {
                0 -> topImg.setImageResource(R.drawable.ic_top1)
                1 -> topImg.setImageResource(R.drawable.ic_top2)
                2 -> topImg.setImageResource(R.drawable.ic_top3)
                3 -> topImg.setImageResource(R.drawable.ic_top4)
            }
        }
    }

    /**
     * Binds a preference card: block name and content, up to three covers by list size, and the
     * block's tags in a TagFlowLayout.
     */
    private fun setLike(holder: BaseViewHolder, item: ShuChengResultEntity) {
        val flowLayout = holder.getView<TagFlowLayout>(R.id.tagFlowLayout)
        val img1 = holder.getView<ImageView>(R.id.layout1_img1)
        val img2 = holder.getView<ImageView>(R.id.layout1_img2)
        val img3 = holder.getView<ImageView>(R.id.layout1_img3)
        val block = item.blockItem
        holder.setText(R.id.mBookTv, block?.block_name).setText(R.id.mContentTv, block?.content)
        val list = block?.book_list
        val size = list?.size ?: 0
        if (size > 0) {
            ImageLoader.loadImage(img1, list?.get(0)?.book_cover)
        }
        if (size > 1) {
            ImageLoader.loadImage(img2, list?.get(1)?.book_cover)
        }
        if (size > 2) {
            ImageLoader.loadImage(img3, list?.get(2)?.book_cover)
        }
        // Each tag is inflated as a TextView from item_tagflow_tv with flowLayout as parent but
        // not attached, letting the flow layout add it itself.
        flowLayout.adapter = object :
            TagAdapter<String>(block?.tags) {
            override fun getView(parent: FlowLayout, i: Int, s: String): View {
                val view = activity.layoutInflater.inflate(
                    R.layout.item_tagflow_tv,
                    flowLayout, false
                ) as TextView
                view.setText(s)
                return view
            }
        }

        // The whole card opens ZoneActivity for the block's type_id and logs a column-click event;
        // with no block the tap does nothing.
        holder.getView<LinearLayout>(R.id.layout).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                block?.let {
                    ZoneActivity.factory.start(activity,block.type_id,fragment.statisticsPrefix()+item.statisticsId,block.type_id.toString())
                    XsApp.getInstance().trackEventWithLabel(StatLabels.STORE_CHANNEL_COLUMN_CLICK,fragment.pageName()+"-"+item.moduleName);
                }
            }
        })

        val footer = holder.getView<View>(R.id.footer)
        // The footer is hidden only for the row two from the end of the data. With 10 rows,
        // position 8 gives 8 + 2 = 10 and hides it; every other position shows it.
        if(data.size == holder.adapterPosition+2){
            footer.visibility = View.GONE
        }else{
            footer.visibility = View.VISIBLE
        }

    }

    /**
     * Binds a full book row: title, brief, author, category, status and cover, plus a divider and
     * top spacer.
     */
    private fun setBookInfo(holder: BaseViewHolder, item: ShuChengResultEntity) {
        val book = item.bookItem

        holder.setText(R.id.tv_book_title, book?.book_name)
            .setText(R.id.tv_book_intro, book?.book_brief)
            .setText(R.id.tv_book_author, book?.author_name)
            .setText(R.id.tv_book_cate_name, book?.category_name)

        if (book != null) {
            AppUtils.instance.setBookStatus(
                holder.getView(R.id.tv_book_status),
                book.book_is_action
            )
        }

        ImageLoader.loadImage(holder.getView(R.id.iv_book_icon), book?.book_cover)

        val divider = holder.getView<View>(R.id.view_divider)
        val topView = holder.getView<View>(R.id.view_top)
        // showDivider sets both views, but the check below then overrides topView by position;
        // with showDivider false and positionInModule 2 the divider is gone while topView is
        // visible.
        if (item.showDivider) {
            divider.visibility = View.VISIBLE
            topView.visibility = View.VISIBLE
        } else {
            divider.visibility = View.GONE
            topView.visibility = View.GONE
        }

        // The first row of a module never shows the top spacer, whatever showDivider says.
        if (item.positionInModule == 0) {
            topView.visibility = View.GONE
        } else {
            topView.visibility = View.VISIBLE
        }


    }

    /**
     * Fills the ad row with title, description, the first image of the ad's image list and the ad
     * logo bitmap, then registers it for interaction.
     */
    fun renderAd(helper: BaseViewHolder, item: TTFeedAd) {
        helper.setText(R.id.tvName, item.title)
        helper.setText(R.id.tvDescription, item.description)
        val imageView = helper.getView<ImageView>(R.id.simpleView)
        ImageLoader.loadImage(imageView, item.imageList[0].imageUrl)

        helper.setImageBitmap(R.id.adlogo, item.adLogo)
        registerAd(helper, item)
    }

    /**
     * Registers adContainer both as the ad's root and as its only clickable view; the creative
     * list is passed empty, so no view is set as a creative view.
     */
    fun registerAd(helper: BaseViewHolder, item: TTFeedAd) {
        //可以被点击的view, 也可以把convertView放进去意味item可被点击
        val clickViewList = ArrayList<View>()
        clickViewList.add(helper.getView(R.id.adContainer))
        //触发创意广告的view（点击下载或拨打电话）
        val creativeViewList = ArrayList<View>()
        item.registerViewForInteraction(
            helper.getView<ViewGroup>(R.id.adContainer),
            clickViewList,
            creativeViewList,
            object : TTNativeAd.AdInteractionListener {
                override fun onAdClicked(view: View, ad: TTNativeAd?) {
                    // helper.adapterPosition is -1 when the holder is no longer bound, so the
                    // check skips lookups then; the entity found at that position holds the flag.
                    if (ad != null && helper.adapterPosition >= 0) {
                        LogUtils.e("广告 onAdClicked" + ad.title + "被点击")
                        val item = getItem(helper.adapterPosition)
                        // needReportClick is cleared after the first report, so repeated clicks on
                        // the same entity report once; the same holds for needReportShow on show.
                        if (item != null && item.needReportClick) {
                            AdEventTracker.report(3, 5, 1, 6)
                            item.needReportClick = false
                        }
                    }
                }

                override fun onAdCreativeClick(view: View, ad: TTNativeAd?) {
                    if (ad != null) {
                        LogUtils.e("广告 onAdCreativeClick" + ad.title + "被点击")
                    }
                }

                override fun onAdShow(ad: TTNativeAd?) {
                    if (ad != null && helper.adapterPosition >= 0) {
                        val item = getItem(helper.adapterPosition)
                        if (item != null && item.needReportShow) {
                            AdEventTracker.report(2, 5, 1, 6)
                            item.needReportShow = false
                        }
                    }
                }
            })
    }


    /**
     * Replaces the cached commend adapter without touching commendRv, commendManager or
     * commendIsLoad; uploadCommendLog will then read the new adapter's data.
     */
    fun setCommendAdapter(c: CommendAdapter?) {
        this.commendAdapter = c
    }

    fun getCommendAdapter(): CommendAdapter? {
        return commendAdapter
    }

    /** 轮播图加载 */
    private object BannerImageLoader : XBanner.XBannerAdapter{
        override fun loadBanner(banner: XBanner?, model: Any?, view: View?, position: Int) {
            val image = view!!.findViewById<ImageView>(R.id.bannerIv)
            ImageLoader.loadRoundImage(image, (model as Books.Book).banner_pic, 10)
        }
    }

    /** 允许横滑模块重新加载 */
    fun setCanLoad(){
        this.editorIsLoad = false
        this.commendIsLoad = false
    }

}
