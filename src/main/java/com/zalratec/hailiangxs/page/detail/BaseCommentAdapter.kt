/*
 * Base RecyclerView adapter for a book detail page that lists comment sections, recommended books,
 * an empty-comment prompt and a more-comments row. It declares the view-type keys and the view
 * holders, while subclasses supply item creation and binding. Comment rows host a nested reply
 * list that shows three replies behind an expand/collapse footer and keeps the expanded state when
 * the same comment is bound again. Taps that write a comment or reply need a logged-in user and
 * open the login screen otherwise. Every click handler casts mContext to Activity, so the adapter
 * must be built with an Activity.
 */
package com.zalratec.hailiangxs.page.detail

import android.app.Activity
import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.StatLabels
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.Base
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.bean.Comment
import com.zalratec.hailiangxs.bean.SubComment
import com.zalratec.hailiangxs.commonViews.CateTitleView
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.page.detail.dialog.CommentDialog
import com.zalratec.hailiangxs.page.detail.dialog.ReplyDialog
import com.zalratec.hailiangxs.page.detail.moreComment.MoreCommentActivity
import com.zalratec.hailiangxs.page.login.LoginActivity
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.utils.AppUtils
import com.zalratec.hailiangxs.utils.ScrollListenerUtils
import com.zalratec.hailiangxs.utils.ToastUtils
import com.zalratec.hailiangxs.utils.XList
import com.zalratec.hailiangxs.utils.image.ImageLoader
import kotlinx.android.extensions.LayoutContainer

/**
 * bookId is a var read at click time by the dialogs and API calls, so changing it affects every
 * later tap without rebinding.
 */
abstract class BaseCommentAdapter(
    private val mContext: Context,
    var bookId: Int,
    val mRv: RecyclerView
) :
    RecyclerView.Adapter<BaseCommentAdapter.BaseVH>() {

    /**
     * Distinct view-type keys from 1 to 13 for subclasses to return from getItemViewType; SPAN is
     * not read in this class.
     */
    companion object {
        val TYPE_DATA_ALL_LOOK = 1
        val TYPE_DATA_HOT_COMMENT = 2
        val TYPE_DATA_NEW_COMMENT = 3
        val TYPE_DATA_NO_COMMENT = 4
        val TYPE_DATA_SIMILAR = 5

        val TYPE_FOOTER_ALL_LOOK = 6
        val TYPE_FOOTER_COMMENT = 7
        val TYPE_FOOTER_HEADER = 8
        val TYPE_HEADER = 9

        val TYPE_HOT_TITLE_COMMENT = 10
        val TYPE_NEW_TITLE_COMMENT = 11
        val TYPE_TITLE_ALL_LOOK = 12
        val TYPE_TITLE_SIMILAR = 13

        val SPAN = 3
    }

    protected val mLayoutInflater: LayoutInflater
    /**
     * Row storage for subclasses; nothing in this class reads or writes it.
     */
    protected val mData = XList()

    init {
        mLayoutInflater = LayoutInflater.from(mContext)
    }

    /**
     * Hook run by TitleVH's refresh tap with that row's title; the default does nothing.
     */
    open fun changeData(title: String) {

    }

    /**
     * bindData defaults to a no-op, and each subclass returns early or casts when handed an item
     * of another type.
     */
    open inner class BaseVH(override val containerView: View?) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        open fun bindData(any: Any?) {

        }
    }

    inner class HeaderVH(subItemView: View?) : BaseVH(subItemView)

    inner class FooterVH(subItemView: View?) : BaseVH(subItemView)

    inner class TitleData constructor(var mTitle: String)


    inner class HeaderData constructor() {

    }

    /**
     * Read by HotCommentTitleVH on every bind; overriding it to false hides the write icon, its
     * label and the tap area together.
     */
    open protected fun showWriteBtnOnTitle(): Boolean = true

    /**
     * The click listener is attached once per holder, and bookId is read when the tap happens
     * rather than when the holder is bound.
     */
    inner class HotCommentTitleVH(subItemView: View?) : BaseVH(subItemView) {
        init {
            itemView.findViewById<View>(R.id.mWriteCommentStubView)
                .setOnClickListener {

                    if (!UserManager.isLogin()) {
                        // Throws ClassCastException if mContext is not an Activity.
                        LoginActivity.launcher(mContext as Activity)
                        return@setOnClickListener
                    }

                    CommentDialog(bookId, mContext).show()
                }
        }

        override fun bindData(any: Any?) {
            if (any !is TitleData) {
                return
            }
            itemView.findViewById<TextView>(R.id.mCommentTitleNameTv).text = any.mTitle
            // Both branches set visibility because recycled holders keep whatever state the
            // previous bind left.
            if (showWriteBtnOnTitle()) {
                itemView.findViewById<ImageView>(R.id.mWriteCommentIv).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.mWriteCommentTv).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.mWriteCommentStubView).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.mWriteCommentIv).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.mWriteCommentTv).visibility = View.GONE
                itemView.findViewById<View>(R.id.mWriteCommentStubView).visibility = View.GONE
            }

        }
    }

    /**
     * Same write-comment behaviour as the hot title, but the write button is never hidden.
     */
    inner class NewCommentTitleVH(subItemView: View?) : BaseVH(subItemView) {
        init {
            itemView.findViewById<View>(R.id.mWriteCommentStubView)
                .setOnClickListener {

                    if (!UserManager.isLogin()) {
                        LoginActivity.launcher(mContext as Activity)
                        return@setOnClickListener
                    }

                    CommentDialog(bookId, mContext).show()
                }
        }

        override fun bindData(any: Any?) {
            if (any !is TitleData) {
                return
            }
            itemView.findViewById<TextView>(R.id.mCommentTitleNameTv).text = any.mTitle

        }
    }

    inner class CommentVH : BaseVH, View.OnClickListener {

        /**
         * Last comment bound to this holder; bindData compares against it and the click handlers
         * act on it.
         */
        private var itemData: Comment? = null

        constructor(subItemView: View?) : super(subItemView) {
            // The nested list and its adapter are created once per holder and reused for every
            // comment bound later.
            itemView.findViewById<RecyclerView>(R.id.mSubCommentsRv).layoutManager =
                LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
            itemView.findViewById<RecyclerView>(R.id.mSubCommentsRv).adapter = CommentReplyAdapter()
            itemView.findViewById<View>(R.id.vPraseRect).setOnClickListener(this)
            subItemView?.setOnClickListener(this)
        }

        override fun bindData(any: Any?) {
            if (any !is Comment) {
                return
            }
            // True when the holder is rebound with the same comment id, such as after a like
            // triggers notifyDataSetChanged, so the reply list keeps its expanded state.
            val sameComment = any.id == itemData?.id

            itemData = any

            ImageLoader.loadAvatar(itemView.findViewById(R.id.mCommentAvatarIv), any.avatar)

            // Only an empty nickname falls back, e.g. user_id 42 gives "书友42"; a null nickname
            // skips the fallback because null?.length == 0 is false.
            itemView.findViewById<TextView>(R.id.mCommentUserNameTv).text =
                if (any.nickname?.length == 0) {
                    "书友" + any.user_id
                } else any.nickname

            itemView.findViewById<TextView>(R.id.mCommentContentTv).text = any.content

            itemView.findViewById<TextView>(R.id.mCommentTimeTv).text = any.create_at

            itemView.findViewById<TextView>(R.id.mCommentUpCountTv).text = (any.agree_num ?: 0).toString()

            val textview = itemView.findViewById<TextView>(R.id.mCommentUpCountTv)
            // Only is_agree == 0 shows the unliked icon and grey count; null or any other value
            // shows the liked style.
            if (any.is_agree == null || any.is_agree != 0) {
                itemView.findViewById<ImageView>(R.id.mCommentUpIv).setImageResource(R.drawable.ic_comment_like)
                textview.setTextColor(
                    ResourcesCompat.getColor(
                        mContext.resources,
                        R.color.colorPrimary,
                        mContext.theme
                    )
                )
            } else {
                itemView.findViewById<ImageView>(R.id.mCommentUpIv)
                    .setImageResource(R.drawable.ic_comment_unlike)
                textview.setTextColor(
                    ResourcesCompat.getColor(
                        mContext.resources,
                        R.color.common_h3,
                        mContext.theme
                    )
                )
            }

            // A null star rating is drawn as zero stars.
            setScore(any.star ?: 0)
            // Hidden when sub is null or empty, but setData still runs so the reply adapter is
            // cleared.
            if ((any.sub?.size ?: 0) > 0) {
                itemView.findViewById<RecyclerView>(R.id.mSubCommentsRv).visibility = View.VISIBLE
            } else {
                itemView.findViewById<RecyclerView>(R.id.mSubCommentsRv).visibility = View.GONE
            }
            (itemView.findViewById<RecyclerView>(R.id.mSubCommentsRv).adapter as CommentReplyAdapter).setData(
                any.sub,
                sameComment
            )
        }

        /**
         * Lights the first `star` stars, e.g. 3 gives stars 1–3 positive and 4–5 negative; 0 or
         * less lights none and 5 or more lights all.
         */
        private fun setScore(star: Int) {
            itemView.findViewById<ImageView>(R.id.mCommentStar1Iv).setImageResource(if (star > 0) R.drawable.positive_star else R.drawable.negative_star)
            itemView.findViewById<ImageView>(R.id.mCommentStar2Iv).setImageResource(if (star > 1) R.drawable.positive_star else R.drawable.negative_star)
            itemView.findViewById<ImageView>(R.id.mCommentStar3Iv).setImageResource(if (star > 2) R.drawable.positive_star else R.drawable.negative_star)
            itemView.findViewById<ImageView>(R.id.mCommentStar4Iv).setImageResource(if (star > 3) R.drawable.positive_star else R.drawable.negative_star)
            itemView.findViewById<ImageView>(R.id.mCommentStar5Iv).setImageResource(if (star > 4) R.drawable.positive_star else R.drawable.negative_star)
        }

        /**
         * Marker objects placed in the reply footer group; the footer's class tells whether the
         * list is collapsed (PackagedFooter) or expanded (SpreadFooter).
         */
        inner class PackagedFooter
        inner class SpreadFooter

        override fun onClick(v: View?) {

            // A tap on the like area is handled separately from a tap anywhere else on the row,
            // which opens the reply dialog.
            if (v == itemView.findViewById<View>(R.id.vPraseRect)) {
                // Only is_agree == 1 blocks a repeat like; this path does not check login.
                if (itemData?.is_agree == 1) {
                    return
                }
                // With no bound comment the request is sent with comment id 0.
                BookApi.getInstance()
                    .agreeComment(bookId, itemData?.id ?: 0)
                    .subscribe(object : ResponseSubscriber<Base>() {
                        override fun onSuccess(t: Base?) {
                            // Only a 200 code updates the local count and flag, and
                            // notifyDataSetChanged on the outer adapter redraws every row, with
                            // this one rebinding as the same comment.
                            if (t?.code == 200) {
                                if (itemData != null) {
                                    itemData?.agree_num = (itemData?.agree_num ?: 0) + 1
                                }
                                itemData?.is_agree = 1
                                notifyDataSetChanged()
                            }
                        }
                    })
            } else if (v == itemView) {
                if (!UserManager.isLogin()) {
                    ToastUtils.show("请先登录")
                    LoginActivity.launcher(mContext as Activity)

                } else {
                    // The `?: return` abandons the tap when no comment is bound or its id is null;
                    // null as the third argument marks a reply to the comment itself, unlike
                    // ReplyCommentVH, which passes the reply author's user_id.
                    ReplyDialog(
                        bookId,
                        itemData?.id ?: return,
                        null,
                        itemData?.nickname,
                        mContext
                    ).show()
                }
            }
        }

        inner class CommentReplyAdapter :
            RecyclerView.Adapter<CommentReplyAdapter.BaseReplyVH>() {

            private val SUB_DATA = 1
            private val SUB_FOOTER = 2
            /**
             * mReplyOriginData holds every reply of the bound comment, while mReplyData holds the
             * grouped rows actually displayed, keyed SUB_DATA and SUB_FOOTER.
             */
            private val mReplyOriginData = mutableListOf<SubComment>()
            private val mReplyData = XList()

            // keepState keeps the replies expanded when the same comment is bound again
            fun setData(subComments: List<SubComment>?, keepState: Boolean) {
                // The replies are copied into this adapter's own list, so packageReply's subList
                // reads from that list and not from the caller's.
                mReplyOriginData.clear()
                if (subComments != null) {
                    mReplyOriginData.addAll(subComments)
                }
                // A different comment always starts collapsed; the same comment is re-collapsed
                // only if it was collapsed before, e.g. five expanded replies stay expanded after
                // a like refresh.
                if (!keepState || isPackageReply()) {
                    packageReply()
                } else {
                    spreadReply()
                }
                notifyDataSetChanged()
            }

            private fun packageReply() {
                // More than three replies show the first three plus an expand footer, so five
                // replies give four rows; three or fewer show all with no footer.
                if (mReplyOriginData.size > 3) {
                    mReplyData.setGroup(SUB_DATA, mReplyOriginData.subList(0, 3))
                    mReplyData.setItem(SUB_FOOTER, PackagedFooter())
                } else {
                    mReplyData.setGroup(SUB_DATA, mReplyOriginData)
                    mReplyData.clearGroup(SUB_FOOTER)
                }
            }

            /**
             * All replies are shown, and the collapse footer is added only when there are more
             * than three.
             */
            private fun spreadReply() {
                mReplyData.setGroup(SUB_DATA, mReplyOriginData)
                if (mReplyOriginData.size > 3) {
                    mReplyData.setItem(SUB_FOOTER, SpreadFooter())
                } else {
                    mReplyData.clearGroup(SUB_FOOTER)
                }
            }

            /**
             * True when the footer group is empty, missing (null?.get(0) is not a SpreadFooter) or
             * holds a PackagedFooter; false only for a SpreadFooter.
             */
            private fun isPackageReply(): Boolean {
                mReplyData.getGroup<Any>(SUB_FOOTER).let {
                    return if (it?.size == 0) {
                        true
                    } else {
                        it?.get(0) !is SpreadFooter
                    }
                }
            }

            /**
             * The group key doubles as the view type, so it is SUB_DATA for reply rows and
             * SUB_FOOTER for the footer.
             */
            override fun getItemViewType(position: Int): Int {
                return mReplyData.getGroupKey(position)
            }

            inner class ReplyCommentVH(itemView: View?) : BaseReplyVH(itemView), View.OnClickListener {
                private var subComment: SubComment? = null

                init {
                    itemView?.setOnClickListener(this)
                }

                override fun bindData(any: Any?) {
                    if (any !is SubComment) return
                    subComment = any
                    // Builds "nickname[回复be_nickname]：content", e.g. "A回复B：hi" when there is a
                    // reply target and "A：hi" when there is none.
                    val spannableString = SpannableString(
                        subComment?.nickname + (if (TextUtils.isEmpty(subComment?.be_nickname)) {
                            ""
                        } else "回复${subComment?.be_nickname}") + "：" + subComment?.content
                    )
                    // 使用ForegroundColorSpan
                    try {
                        val colorSpan1 = ForegroundColorSpan(
                            ResourcesCompat.getColor(
                                mContext.resources,
                                R.color.common_h3,
                                mContext.theme
                            )
                        )
                        val colorSpan2 = ForegroundColorSpan(
                            ResourcesCompat.getColor(
                                mContext.resources,
                                R.color.common_h3, mContext.theme
                            )
                        )


                        //设置指定位置文字的颜色

                        val count1 = subComment?.nickname?.length ?: 0

                        // The nickname occupies characters 0 up to count1, so only that range is
                        // greyed.
                        if (count1 > 0) spannableString.setSpan(
                            colorSpan1, 0, count1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )// flag:前后不包含
                        val count2 = subComment?.be_nickname?.length ?: 0
                        // The target name starts after the nickname and the two characters of
                        // "回复", e.g. nickname "A" puts it at index 3 = 1 + 1 + 1.
                        if (count2 > 0) spannableString.setSpan(
                            colorSpan2,
                            count1 + 1 + 1,
                            count1 + 1 + 1 + count2,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )// flag:前后不包含
                    } catch (e: Exception) {
                    }
                    (itemView as TextView?)?.text = spannableString
                }

                /**
                 * Replies go to the enclosing CommentVH's comment id and target this reply's
                 * author by user_id and nickname.
                 */
                override fun onClick(v: View?) {
                    if (!UserManager.isLogin()) {
                        ToastUtils.show("请先登录")
                        LoginActivity.launcher(mContext as Activity)
                    } else {
                        subComment?.let {

                            ReplyDialog(
                                bookId,
                                itemData?.id,
                                it.user_id,
                                it.nickname,
                                mContext
                            ).show()
                        }
                    }
                }
            }

            /**
             * Footer row that switches the reply list between collapsed and expanded.
             */
            inner class ReplyCommentFooterVH(var subItemView: View?) : BaseReplyVH(subItemView),
                View.OnClickListener {
                private var footerData: Any? = null

                init {
                    subItemView?.setOnClickListener(this)
                }

                override fun bindData(any: Any?) {
                    footerData = any
                    (subItemView as TextView?)?.text =
                        if (footerData is PackagedFooter) "展开剩余回复" else "折叠回复"
                }

                /**
                 * The current footer marker decides the direction, and only this reply list is
                 * refreshed, not the outer adapter.
                 */
                override fun onClick(v: View?) {
                    if (footerData is PackagedFooter) {
                        spreadReply()
                    } else {
                        packageReply()
                    }
                    notifyDataSetChanged()
                }
            }

            /**
             * Any view type other than SUB_DATA is given a footer holder.
             */
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseReplyVH {
                if (viewType == SUB_DATA) {
                    return ReplyCommentVH(
                        mLayoutInflater.inflate(
                            R.layout.item_reply_comment,
                            parent,
                            false
                        )
                    )
                } else {
                    return ReplyCommentFooterVH(
                        mLayoutInflater.inflate(
                            R.layout.item_reply_comment_footer,
                            parent,
                            false
                        )
                    )
                }
            }

            override fun getItemCount(): Int {
                return mReplyData.itemCount
            }

            override fun onBindViewHolder(holder: BaseReplyVH, position: Int) {
                holder.bindData(mReplyData.getItem(position))
            }

            open inner class BaseReplyVH(override val containerView: View?) : RecyclerView.ViewHolder(containerView),
                LayoutContainer {
                open fun bindData(any: Any?) {}
            }
        }
    }

    inner class NoCommentData constructor()

    /**
     * vChangeData is looked up as nullable, so title layouts without the refresh control simply
     * get no listener.
     */
    inner class TitleVH(subItemView: View?) : BaseVH(subItemView) {
        var mItemData: TitleData? = null

        init {
            itemView.findViewById<View?>(R.id.vChangeData)?.setOnClickListener {
                AppUtils.rotateView(
                    itemView.findViewById<ImageView>(
                        R.id.ivChangeData
                    )
                )

                // The !! throws if the refresh control is tapped before a TitleData has been
                // bound.
                changeData(mItemData?.mTitle!!)
            }
        }

        /**
         * Null items leave the previous title in place, and a non-TitleData item throws on the
         * cast.
         */
        override fun bindData(any: Any?) {
            if (any == null) return
            mItemData = any as TitleData
            itemView.findViewById<CateTitleView>(R.id.ct_cate).setTitle(mItemData?.mTitle)
        }

    }

    /**
     * title selects the statistics and scroll key used on click; with the default "" no event is
     * tracked and the key stays empty.
     */
    inner class DataVH(subItemView: View, val title: String = "") :
        BaseVH(subItemView), View.OnClickListener {
        init {
            subItemView.setOnClickListener(this)
        }

        var mItemData: Books.Book? = null

        override fun bindData(any: Any?) {
            if (any == null) return
            mItemData = any as Books.Book

            ImageLoader.loadImage(itemView.findViewById(R.id.iv_short_icon), mItemData?.book_cover)
            itemView.findViewById<TextView>(R.id.tv_short_book_name).text =
                mItemData?.book_name
            itemView.findViewById<TextView>(R.id.tv_short_author).text =
                mItemData?.author_name
        }

        override fun onClick(v: View) {
            var statScrollFactoryKey = ""
            if ("猜你喜欢" == title) {//猜你喜欢
                XsApp.getInstance().trackEventWithLabel(StatLabels.DETAIL_PAGE, StatLabels.DETAIL_GUESS_LIKE_CLICK)
                statScrollFactoryKey = ScrollListenerUtils.LIKE
            } else if ("大家都在看" == title) {//大家都在看
                XsApp.getInstance().trackEventWithLabel(StatLabels.DETAIL_PAGE, StatLabels.DETAIL_ALL_READING_CLICK)
                statScrollFactoryKey = ScrollListenerUtils.PUSH_CLICK

                // category_category 1 is labelled male, and any other value, including null, is
                // labelled female.
                val genderLabel = if (mItemData?.category_category == 1) StatLabels.GENDER_MALE else StatLabels.GENDER_FEMALE

                XsApp.getInstance().trackEventWithLabel(
                    genderLabel + "-" + StatLabels.DETAIL_PAGE_RANK + "-大家都在看书籍",
                    "${mItemData?.book_name}-${mItemData?.book_id}"
                )

            }
            // A missing book_id opens the detail page with id 0.
            BookDetailActivity.launcher(mContext as Activity, mItemData?.book_id ?: 0, statScrollFactoryKey)
        }
    }

    inner class NoCommentVH(subItemView: View) : BaseVH(subItemView),
        View.OnClickListener {
        init {
            subItemView.setOnClickListener(this)
        }

        /**
         * Same login gate as the title rows, followed by the write-comment dialog.
         */
        override fun onClick(v: View?) {
            if (!UserManager.isLogin()) {
                ToastUtils.show("请先登录")
                LoginActivity.launcher(mContext as Activity)
                return
            }
            CommentDialog(bookId, mContext).show()
        }
    }

    inner class MoreCommentVH(subItemView: View) : BaseVH(subItemView),
        View.OnClickListener {
        init {
            subItemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // Invoked on every tap with the activity and the current bookId.
            MoreCommentActivity(mContext as Activity, bookId)
        }
    }

    /**
     * Rotates the list left by i in place, e.g. [A,B,C,D] with i = 1 becomes [B,C,D,A]; an i of
     * zero or less changes nothing, and i = 5 on four books has the net effect of one step.
     */
    fun loopList(mList: MutableList<Books.Book>?, i: Int) {
        if (mList == null || mList.size == 0) return
        for (loopIndex in 0 until i) {
            val temp = mList.removeAt(0)
            mList.add(temp)
        }
    }

}
