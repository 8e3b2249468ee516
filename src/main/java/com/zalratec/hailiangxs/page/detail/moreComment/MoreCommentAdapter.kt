/*
 * Holds the comment list as four typed slots in mData, each slot's type doubling as its view type.
 * The activity fills the hot-comment slot, TYPE_DATA_NO_COMMENT, and the newest-comment slot,
 * TYPE_DATA_SIMILAR, and each setter redraws the whole list. The list uses a one-column grid.
 */
package com.zalratec.hailiangxs.page.detail.moreComment

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.bean.Comment
import com.zalratec.hailiangxs.page.detail.BaseCommentAdapter

class MoreCommentAdapter(mContext: Context, bookId: Int, mRv: RecyclerView) : BaseCommentAdapter(mContext, bookId, mRv) {
    init {
        mData.setData(TYPE_DATA_HOT_COMMENT, TitleData("\u6700\u70ed\u4e66\u8bc4"))
        mData.setData(TYPE_DATA_NO_COMMENT, null)
        // The newest-comment slot is set last, and getLastCid relies on its items ending the list.
        mData.setData(TYPE_DATA_NEW_COMMENT, TitleData("\u6700\u65b0\u4e66\u8bc4"))
        mData.setData(TYPE_DATA_SIMILAR, null)

        var gridLayoutManager = GridLayoutManager(mContext, 1)
        mRv.layoutManager = gridLayoutManager
    }

    fun setHotComments(list: List<Comment>?) {
        // Replaces the hot comments held in the TYPE_DATA_NO_COMMENT slot.
        mData.setData(TYPE_DATA_NO_COMMENT, list)
        notifyDataSetChanged()
    }

    fun setNewComments(list: List<Comment>?) {
        mData.setData(TYPE_DATA_SIMILAR, list)
        notifyDataSetChanged()
    }

    fun addNewComments(list: List<Comment>?) {
        // Appends a load-more page to the comments already in the slot, instead of replacing them.
        mData.addData(TYPE_DATA_SIMILAR, list)
        notifyDataSetChanged()
    }

    /**
     * The declared type is Int? but the result is never null; with comments of ids 30 and 25
     * loaded it returns 25.
     */
    fun getLastCid(): Int? {
        // With the new-comments slot empty the last item is the new-comments title: 0 then.
        return (mData.getItem(mData.size() - 1) as? Comment)?.id ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        return mData.getItemType(position)
    }

    override fun showWriteBtnOnTitle(): Boolean {
        return false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVH = when (viewType) {
        TYPE_DATA_HOT_COMMENT -> HotCommentTitleVH(mLayoutInflater.inflate(R.layout.view_comment_title, parent, false))
        TYPE_DATA_NEW_COMMENT -> NewCommentTitleVH(mLayoutInflater.inflate(R.layout.view_comment_title, parent, false))
        // Both comment slots share CommentVH, and any other type falls back to FooterVH.
        TYPE_DATA_NO_COMMENT, TYPE_DATA_SIMILAR -> CommentVH(mLayoutInflater.inflate(R.layout.item_comment, parent, false))
        else -> FooterVH(mLayoutInflater.inflate(R.layout.view_detail_footer, parent, false))
    }

    override fun onBindViewHolder(holder: BaseVH, position: Int) {
        holder.bindData(mData.getItem(position))
    }

    override fun getItemCount() = mData.size()
}
