/*
 * Builds the book detail page as one RecyclerView list made of typed sections held in the base
 * class's mData: a header, a similar-books grid, hot and new comments, a no-comment placeholder or
 * a more-comments footer, and an "everyone is reading" grid. The init block registers each section
 * in turn, fixed entries through addData and empty ones through setData with null, then installs a
 * GridLayoutManager whose span lookup sizes rows by view type. The setters fill one section, cut
 * book and new-comment lists to three entries and call notifyDataSetChanged. changeData fetches a
 * replacement book list through BookApi and shows the activity's loading state until the request
 * finishes.
 */
package com.zalratec.hailiangxs.page.detail

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.zalratec.hailiangxs.StatLabels
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.bean.Comment
import com.zalratec.hailiangxs.bean.MultiBooksResp
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.utils.ScrollListenerUtils

/**
 * The activity is taken as a BookDetailActivity rather than a plain Context so the adapter can
 * call its showLoading and hideLoading while a list refresh is running.
 */
class DetailAdapter(mContext:BookDetailActivity, bookId: Int, mRv: RecyclerView) : BaseCommentAdapter(mContext,bookId,mRv) {

    // The base class's view types under the names this adapter reads.
    companion object {
        private val type_header = TYPE_HEADER
        private val type_footerHeader = TYPE_FOOTER_HEADER
        private val type_titleSimilar = TYPE_TITLE_SIMILAR
        private val type_dataSimilar = TYPE_DATA_SIMILAR
        private val type_footerComment = TYPE_FOOTER_COMMENT
        private val type_titleAllLook = TYPE_TITLE_ALL_LOOK
        private val type_dataAllLook = TYPE_DATA_ALL_LOOK
        private val type_titleHotComment = TYPE_HOT_TITLE_COMMENT
        private val type_dataHotComment = TYPE_DATA_HOT_COMMENT
        private val type_titleNewComment = TYPE_NEW_TITLE_COMMENT
        private val type_dataNewComment = TYPE_DATA_NEW_COMMENT
        private val type_noComment = TYPE_DATA_NO_COMMENT
        private val type_moreCommentFooter = TYPE_FOOTER_ALL_LOOK
        private val span = SPAN
    }

    /**
     * Kept so onCreateViewHolder can wrap it in a HeaderVH; it is only assigned in setHeader.
     */
    private var mHeaderView: View? = null

    /**
     * Full lists as received, while mData holds at most the first three of each.
     */
    private val mSimilarData = ArrayList<Books.Book>()
    private val mAllLookData = ArrayList<Books.Book>()
    lateinit var act:BookDetailActivity
    /**
     * Sent with bookId to getMultiBooks; stays 0 unless a caller sets it.
     */
    var categoryId:Int = 0
    /**
     * Sent as "pn" for the all-look refresh. init sets it to 2, so the first refresh asks for pn=2
     * and the next asks for pn=3.
     */
    var page:Int = 0



    init {
        // The header slot stays empty until setHeader supplies a view.
        mData.setData(type_header, null)

        mData.addData(type_footerHeader, Any())
        mData.addData(type_titleSimilar, TitleData("猜你喜欢"))
        mData.setData(type_dataSimilar, null)
        mData.setData(type_titleHotComment, null)
        mData.setData(type_dataHotComment, null)
        mData.setData(type_titleNewComment, null)
        mData.setData(type_dataNewComment, null)
        mData.setData(type_noComment, null)
        mData.setData(type_moreCommentFooter, null)
        mData.addData(type_footerComment, Any())
        mData.addData(type_titleAllLook, TitleData("大家都在看"))
        mData.setData(type_dataAllLook, null)


        act = mContext
        val manager = GridLayoutManager(mContext,span)
        // Titles, footers, the header and every comment row take the full span, while book cells
        // take one column each, so a grid row holds span books.
        manager.spanSizeLookup = object :GridLayoutManager.SpanSizeLookup(){
            override fun getSpanSize(position: Int): Int {

                val viewType = getItemViewType(position)
                if (viewType == type_header||viewType == type_footerHeader||viewType == type_titleAllLook||viewType == type_footerComment||viewType == type_titleSimilar) {
                    return span
                } else if (viewType == type_titleHotComment||viewType == type_dataHotComment||viewType == type_titleNewComment) {
                    return span
                } else if (viewType ==type_dataNewComment||viewType ==type_noComment||viewType ==type_moreCommentFooter) {
                    return span
                }else if (viewType == type_dataAllLook) {
                    return 1
                }else if (viewType == type_dataSimilar) {
                    return 1
                }
                // Any other view type also falls back to one column.
                return 1
            }
        }

        mRv.layoutManager = manager

        page = 2
    }



    /**
     * A null view is ignored. Any existing header entry is removed before the new one is added,
     * and the list is redrawn.
     */
    fun setHeader(headerView: View?) {
        if (headerView != null) {
            mHeaderView = headerView
            mData.remove(type_header)
            if (mHeaderView != null) {

                mData.addData(type_header, HeaderData())
            }
            notifyDataSetChanged()
        }
    }


    fun setNewBookId(bookId: Int) {
        this.bookId = bookId
    }

    fun setHotComments(list: List<Comment>?) {
        // The hot title is shown only when the list has entries. A null or empty list clears the
        // title and leaves the section without a heading.
        if ((list?.size ?:0) > 0) {
            mData.setData(type_titleHotComment, TitleData("最热书评"))
        } else {
            mData.setData(type_titleHotComment, null)
        }
        mData.setData(type_dataHotComment, list)
        // Runs after the data slot is set, so the placeholder and footer reflect the new counts.
        checkNoComment()
        notifyDataSetChanged()
    }

    fun setNewComments(list: List<Comment>?) {
        val count = list?.size ?:0
        if (count > 0) {
            mData.setData(type_titleNewComment, TitleData("书友说"))
        } else {
            mData.setData(type_titleNewComment, null)
        }
        // Only three new comments are shown. With five comments, subList(0, 3) keeps the first
        // three.
        if ((list?.size ?:0) > 3) {
            mData.setData(type_dataNewComment, list?.subList(0, 3))
        } else {
            mData.setData(type_dataNewComment, list)
        }
        checkNoComment()
        notifyDataSetChanged()
    }

    fun setSimilarData(list: List<Books.Book>?) {
        list?.let {

            // The full list is copied before the displayed slot is trimmed to three books.
            mSimilarData.clear()
            mSimilarData.addAll(it)
            if (it.size > 3) {
                mData.setData(type_dataSimilar, it.subList(0, 3))
            } else {
                mData.setData(type_dataSimilar, it)
            }
            notifyDataSetChanged()
            // Reports the displayed books to ScrollListenerUtils under the LIKE category.
            var uploadArray:IntArray = intArrayOf(0, 2)
            ScrollListenerUtils.getInstance().uploadLog(uploadArray, it,HashMap<Int,Int>(), ScrollListenerUtils.LIKE)

        }
    }

    fun setAllLookData(list: List<Books.Book>?) {
        list?.let {

            mAllLookData.clear()
           mAllLookData.addAll(it)
            if (it.size > 3) {
                mData.setData(type_dataAllLook, it.subList(0, 3))
            } else {
                mData.setData(type_dataAllLook, it)
            }
            notifyDataSetChanged()
        }

    }

    /**
     * Exactly one of the two appears. When both comment sections count zero, the NoCommentData
     * placeholder is set and the more-comments footer is removed. Otherwise the placeholder is
     * removed and the footer is set.
     */
    fun checkNoComment() {
        if (mData.countOf(type_dataHotComment) <= 0 && mData.countOf(type_dataNewComment) <= 0) {
            mData.setData(type_noComment, NoCommentData())
            mData.remove(type_moreCommentFooter)
        } else {
            mData.remove(type_noComment)
            mData.setData(type_moreCommentFooter, Any())
        }
    }

    /**
     * Types come from mData, so positions follow the order in which the sections were registered.
     */
    override fun getItemViewType(position: Int): Int {
        return mData.getItemType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH {
        val holder: BaseVH
        if (viewType == type_header) {
            // Relies on setHeader having stored a view before a header entry exists.
            holder = HeaderVH(mHeaderView)
        } else if (viewType == type_titleAllLook||viewType == type_titleSimilar) {//每个分组的title
            val view = mLayoutInflater.inflate(com.zalratec.hailiangxs.R.layout.view_detail_title,parent, false)
            holder = TitleVH(view)
        } else if (viewType == type_footerHeader ||viewType == type_footerComment) {//每个分组的footer
            val view = mLayoutInflater.inflate(com.zalratec.hailiangxs.R.layout.view_detail_footer,parent, false)
            holder = FooterVH(view)
        } else if (viewType == type_dataAllLook) {//grid样式展示大家都在看
            val view = mLayoutInflater.inflate(com.zalratec.hailiangxs.R.layout.item_short,parent, false)
            holder = DataVH(view,"大家都在看")
        }
        else if (viewType == type_dataSimilar) {//grid样式展示猜你喜欢
            val view = mLayoutInflater.inflate(com.zalratec.hailiangxs.R.layout.item_short,parent, false)
            holder = DataVH(view,"猜你喜欢")
        }

        else if (viewType == type_titleHotComment) {//热门评论---header
            val view = mLayoutInflater.inflate(com.zalratec.hailiangxs.R.layout.view_comment_title,parent, false)
            holder = HotCommentTitleVH(view)
        } else if (viewType == type_titleNewComment) {//最新评论---header
            val view = mLayoutInflater.inflate(com.zalratec.hailiangxs.R.layout.view_comment_title,parent, false)
            holder = NewCommentTitleVH(view)
        } else if (viewType == type_dataHotComment || viewType == type_dataNewComment) {//根据不同layout样式展示评论
            val view = mLayoutInflater.inflate(com.zalratec.hailiangxs.R.layout.item_comment,parent, false)
            holder = CommentVH(view)
        } else if (viewType == type_noComment) {//无评论
            val view = mLayoutInflater.inflate(com.zalratec.hailiangxs.R.layout.view_no_comment,parent, false)
            holder = NoCommentVH(view)
        } else if (viewType == type_moreCommentFooter) {//评论下方footer
            val view = mLayoutInflater.inflate(com.zalratec.hailiangxs.R.layout.item_more_comment_footer,parent, false)
            holder = MoreCommentVH(view)
        } else {//推荐样式
            val view = mLayoutInflater.inflate(com.zalratec.hailiangxs.R.layout.item_short,parent, false)
            holder = DataVH(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: BaseVH, position: Int) {
        holder.bindData(mData.getItem(position))
    }

    override fun getItemCount(): Int {
        return mData.size()
    }

    override fun changeData(title : String) {
        // The title is compared literally with the similar-books heading, and every other title
        // takes the all-look branch.
        if (title == "猜你喜欢") {
            XsApp.getInstance().trackEventWithLabel(StatLabels.DETAIL_PAGE, StatLabels.DETAIL_GUESS_LIKE_CHANGE)
            // Loading is shown before the request and hidden in onFinish.
            act.showLoading()
            BookApi.getInstance().getMultiBooks(bookId, categoryId).subscribe(object : ResponseSubscriber<MultiBooksResp>() {
                override fun onSuccess(result: MultiBooksResp?) {
                    super.onSuccess(result)
                    result?.let {
                        it.result?.let {
                            // The whole result replaces the similar slot as it arrives, without
                            // the three-item cut, and mSimilarData is left unchanged.
                            mData.setData(type_dataSimilar, it)
                            notifyDataSetChanged()
                            var uploadArray:IntArray = intArrayOf(0, 2)
                            ScrollListenerUtils.getInstance().uploadLog(uploadArray, it,HashMap<Int,Int>(), ScrollListenerUtils.LIKE)
                        }
                    }
                }

                // onFinish receives the success flag and any error, and it hides loading whichever
                // way the request ended.
                override fun onFinish(success: Boolean, result: MultiBooksResp?, error: Throwable?) {
                    super.onFinish(success, result, error)
                    act.hideLoading()
                }
            })

        }
        else{
            XsApp.getInstance().trackEventWithLabel(StatLabels.DETAIL_PAGE, StatLabels.DETAIL_ALL_READING_CHANGE)
            act.showLoading()
            // count asks the server for three books, the same number the setters keep. type_id is
            // sent exactly as written.
            var params = HashMap<String,String>()
            params.put("type_id", "11")
            params.put("count", "3")
            params.put("pn", "$page")
            BookApi.getInstance().changeBookList(params).subscribe(object : ResponseSubscriber<MultiBooksResp>() {
                override fun onSuccess(result: MultiBooksResp?) {
                    super.onSuccess(result)
                    result?.let {
                        it.result?.let {
                            // page advances only when a non-null result arrives, so a failed or
                            // empty response leaves the next refresh on the same page.
                            page++
                            mData.setData(type_dataAllLook, it)
                            notifyDataSetChanged()
                            var uploadArray:IntArray = intArrayOf(0, 2)
                            // All-look refreshes are reported under PUSH_CLICK, unlike the
                            // similar-books refresh, which uses LIKE.
                            ScrollListenerUtils.getInstance().uploadLog(uploadArray, it,HashMap<Int,Int>(), ScrollListenerUtils.PUSH_CLICK)
                        }
                    }
                }

                override fun onFinish(success: Boolean, result: MultiBooksResp?, error: Throwable?) {
                    super.onFinish(success, result, error)
                    act.hideLoading()
                }
            })


        }

    }


}
