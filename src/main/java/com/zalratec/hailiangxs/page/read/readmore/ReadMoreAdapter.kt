/*
 * Fills the read-more dialog's three-column grid from an XList of keyed groups: a back-to-shelf
 * row, a tip row, two titled sections of up to three books each, and a banner ad row. Each
 * position's group key is its view type, which picks both the holder that is created and the row
 * width, so the span lookup set up in init reads the same data as the adapter. setAllRead and
 * setSimilarBook refill one book group, pass the books to ScrollListenerUtils.uploadLog and redraw
 * everything. Shelf clicks go out through EventListener, book clicks open BookDetailActivity, and
 * the ad row loads its banner when it is bound empty.
 */
package com.zalratec.hailiangxs.page.read.readmore

import android.app.Dialog
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTBannerAd
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.StatLabels
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.page.detail.BookDetailActivity
import com.zalratec.hailiangxs.page.read.ReadActivity
import com.zalratec.hailiangxs.utils.AdEventTracker
import com.zalratec.hailiangxs.utils.AppUtils
import com.zalratec.hailiangxs.utils.XList
import com.zalratec.hailiangxs.utils.image.ImageLoader
import com.zalratec.hailiangxs.utils.ScrollListenerUtils

class ReadMoreAdapter(
    private var context: ReadActivity,
    private var rv: RecyclerView?,
    private var readMoreDialog: Dialog
) : RecyclerView.Adapter<ReadMoreAdapter.BaseVH>() {
    /**
     * These values are also the XList group keys. onCreateViewHolder and the span lookup both
     * switch on them, so a new type needs a branch in each, or it gets a SimilarVH at full width.
     */
    private val typeTitleAllRead = 1
    private val typeDataAllRead = 2
    private val typeBackToShujia = 3
    private val typeTitleSimilar = 4
    private val typeDataSimilar = 5
    private val typeNomoreTip = 6
    private val typeAdBanner = 20
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    private val data = XList()

    /**
     * The title, shelf and tip groups each hold one string that becomes their bound item. The ad
     * group holds one empty string only so that it takes up a row, and the two book groups start
     * empty.
     */
    init {
        data.apply {
            addGroup(typeBackToShujia, mutableListOf("返回书架"))
            addGroup(typeNomoreTip, mutableListOf("提示"))
            addGroup(typeTitleSimilar, mutableListOf("猜你喜欢"))
            addGroup(typeDataSimilar, mutableListOf())
            addGroup(typeTitleAllRead, mutableListOf("大家都在看"))
            addGroup(typeDataAllRead, mutableListOf())
            addGroup(typeAdBanner, mutableListOf(""))
        }
        // When rv is null, no layout manager is set here.
        setupLayoutManager()
    }


    /**
     * The book group is cleared first, so a null list leaves the section empty while its title row
     * stays. Only indices 0 to 2 are kept: a list of five shows books 0, 1 and 2, and a list of
     * two shows both.
     */
    fun setAllRead(list: List<Books.Book>?) {
        data.clearGroup(typeDataAllRead)
        if (list != null) {
            val books = list.filterIndexed { i, _ -> i < 3 }
            ScrollListenerUtils.getInstance().uploadLog(intArrayOf(0, 2), books, HashMap<Int, Int>(), ScrollListenerUtils.PUSH_CLICK);
            data.addGroup(typeDataAllRead, books)
        }
        // A full refresh rebinds the ad row too, but AdVH only requests a banner when its
        // container is empty, so a banner already shown stays.
        notifyDataSetChanged()
    }

    //猜你喜欢
    fun setSimilarBook(list: List<Books.Book>?) {
        // Same flow as setAllRead, except the books are logged under LIKE instead of PUSH_CLICK.
        data.clearGroup(typeDataSimilar)
        if (list != null) {
            //取前3个
            val books = list.filterIndexed { i, _ -> i < 3 }
            ScrollListenerUtils.getInstance().uploadLog(intArrayOf(0, 2), books, HashMap<Int, Int>(), ScrollListenerUtils.LIKE);
            data.addGroup(typeDataSimilar, books)
        }
        notifyDataSetChanged()
    }

    /**
     * Book rows take one of the three spans and every other row takes all three. A title is
     * therefore a full-width row, and the three books after it share the next row.
     */
    private fun setupLayoutManager() {
        val gl = GridLayoutManager(context, 3)
        gl.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (getItemViewType(position)) {
                    typeDataAllRead, typeDataSimilar -> 1
                    else -> 3
                }
            }
        }
        rv?.layoutManager = gl
    }

    /**
     * Types 2 and 5 fall to the else branch. SimilarVH keeps the viewType so that onClick can tell
     * the two sections apart.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        return when (viewType) {
            typeTitleSimilar, typeTitleAllRead -> TitleVH(layoutInflater.inflate(R.layout.item_rm_title, parent, false))
            typeNomoreTip -> TipVH(layoutInflater.inflate(R.layout.item_nomore_tip, parent, false))
            typeBackToShujia -> ShuJiaVH(layoutInflater.inflate(R.layout.item_back_shujia, parent, false))
            typeAdBanner -> AdVH(layoutInflater.inflate(R.layout.layout_ad_container, parent, false))
            else -> SimilarVH(layoutInflater.inflate(R.layout.item_similar_data, parent, false), viewType)
        }
    }

    override fun getItemViewType(position: Int) = data.getGroupKey(position)

    override fun getItemCount() = data.getItemCount()

    /**
     * Each holder gets the raw group item and casts or ignores it itself.
     */
    override fun onBindViewHolder(holder: BaseVH, position: Int) {
        holder.bindData(data.getItem(position))
    }

    /**
     * While no listener is set, clicks on the shelf row do nothing.
     */
    var mEventListener: EventListener? = null

    fun setEventListener(l: EventListener) {
        mEventListener = l
    }

    inner class TitleVH(view: View?) : BaseVH(view) {
        var mTitleNameTv: TextView? = view?.findViewById(R.id.tv_titlename)

        override fun bindData(data: Any?) {
            mTitleNameTv?.text = data.toString()
        }
    }

    inner class TipVH(view: View?) : BaseVH(view) {
        var mViewBg: View? = view?.findViewById(R.id.view_bg)
        var clBorder: ConstraintLayout? = view?.findViewById(R.id.cl_border)

        override fun bindData(data: Any?) {
        }
    }

    /**
     * The whole row is the click target, and a click is only forwarded to mEventListener.
     */
    inner class ShuJiaVH(view: View?) : BaseVH(view), View.OnClickListener {
        init {
            view?.setOnClickListener(this)
        }

        override fun bindData(data: Any?) {
        }

        override fun onClick(v: View?) {
            mEventListener?.onClickShujia()
        }

    }

    inner class SimilarVH(view: View?, val viewType: Int) : BaseVH(view), View.OnClickListener {
        var mItemData: Books.Book? = null
        private var iconView: ImageView? = null
        private var nameView: TextView? = null
        private var authorView: TextView? = null

        init {
            view?.setOnClickListener(this)
            iconView = view?.findViewById(R.id.iv_book_face)
            nameView = view?.findViewById(R.id.tv_book_name)
            authorView = view?.findViewById(com.xiaoshuo.yuntengxs.R.id.tv_book_author)
        }

        override fun bindData(data: Any?) {
            // Only the book groups hold Books.Book items. A string item reaching this cast would
            // throw, and a null item leaves the views unchanged.
            mItemData = data as Books.Book?
            mItemData?.let { book ->
                ImageLoader.loadImage(iconView, book.book_cover)

                nameView?.text = book.book_name
                authorView?.text = book.author_name
            }
        }


        /**
         * Both sections open the detail page for the clicked book, but only a click in the
         * all-read section is tracked first. A click before any bind does nothing because
         * mItemData is null.
         */
        override fun onClick(v: View?) {
            mItemData?.let {
                val bookId = it.book_id
                when {
                    viewType == typeDataSimilar -> {
                    }
                    viewType == typeDataAllRead -> {
                        // A category_category of 1 selects the GENDER_MALE label, and any other
                        // value, null included, selects GENDER_FEMALE. For example, a book with
                        // category 2 is tracked as female.
                        val isXiaoshuo = mItemData?.category_category == 1
                        XsApp.getInstance().trackEventWithLabel(
                                "${if (isXiaoshuo) StatLabels.GENDER_MALE
                                else StatLabels.GENDER_FEMALE}-${StatLabels.READ_PAGE_RANK}-大家都在看书籍",
                                "${mItemData?.book_name}-${mItemData?.book_id}")
                    }
                }
                BookDetailActivity.start(context, bookId)
            }
        }
    }

    inner class AdVH(view: View?) : BaseVH(view) {
        private var flAdContainer: FrameLayout? = view?.findViewById(R.id.flAdContainer)

        /**
         * The ad is requested when the row is bound with no banner in it, so a refresh of the ad
         * row (notifyAdInfo) loads one that was missing; a banner already shown is kept.
         */
        private fun loadBannerAd() {
            // With no ad config for this slot the container is emptied and nothing is requested.
            // Its childCount is then 0, so the next bind tries again.
            val adBean = AppUtils.getAdBean("pos_12")
            if (adBean == null) {
                flAdContainer?.removeAllViews()
                return
            }
            val adManager: TTAdManager = TTAdSdk.getAdManager()
            // A new ad request is built on every call, with the ReadActivity as its context.
            adManager.createAdNative(context).loadBannerAd(
                    AdSlot.Builder()
                    .setCodeId(AppUtils.getAdUnitId("pos_12"))
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(600, 300)
                    .build(), object : TTAdNative.BannerAdListener {
                override fun onError(code: Int, message: String?) {
                    // A failed load is reported, and the container keeps whatever it already
                    // showed.
                    AdEventTracker.report(1, 12, 1, 2, context.book.book_id, 1, 0)
                }

                override fun onBannerAdLoad(ad: TTBannerAd?) {
                    //设置轮播的时间间隔
                    if(ad!=null)
                        // The interval is given in milliseconds, so 30 * 1000 rotates slides every
                        // 30 seconds.
                        ad.setSlideIntervalTime(30 * 1000);
                    ad?.setShowDislikeIcon(object : TTAdDislike.DislikeInteractionCallback {
                        override fun onCancel() {
                        }

                        // Picking a dislike reason requests a fresh banner, which replaces the
                        // current one once it loads.
                        override fun onSelected(position: Int, value: String?) {
                            loadBannerAd()
                        }
                    })
                    val adView: View? = ad?.bannerView
                    if (adView != null) {
                        // Clearing before adding keeps at most one banner view in the container,
                        // even after a dislike reload.
                        flAdContainer?.removeAllViews()
                        flAdContainer?.addView(adView)
                        AdEventTracker.report(1, 12, 1, 2, context.book.book_id, 1, 1)
                        ad?.setBannerInteractionListener(object : TTBannerAd.AdInteractionListener {
                            override fun onAdClicked(view: View, type: Int) {
                                // The tag on the banner view makes each click report fire once per
                                // view, however often the SDK calls back. onAdShow uses a separate
                                // tag in the same way.
                                if (view.getTag(R.id.tag_click) == null) {
                                    AdEventTracker.report(3, 12, 1, 2, 3, context.book.book_id)
                                    view.setTag(R.id.tag_click, 1)
                                }
                            }
                            override fun onAdShow(view: View, type: Int) {
                                if (view.getTag(R.id.tag_show) == null) {
                                    AdEventTracker.report(2, 12, 1, 2, 3, context.book.book_id)
                                    view.setTag(R.id.tag_show, 1)
                                }
                            }
                        })
                    }
                }

            })
        }

        override fun bindData(data: Any?) {
            if (flAdContainer?.childCount == 0) loadBannerAd()
        }
    }

    /**
     * Every row holder implements bindData, which lets onBindViewHolder pass items without knowing
     * the row type.
     */
    abstract class BaseVH(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        abstract fun bindData(data: Any?)
    }

    /**
     * The host sets this through setEventListener to react to the back-to-shelf row.
     */
    interface EventListener {
        fun onClickShujia()
    }
}
