/*
 * Shows History records in the shared book-info row layout, with the row's views looked up once in
 * VH and filled on each bind. setData replaces the whole list and redraws. A tap hands the
 * record's book_id to BookDetailActivity with the source label "history".
 */
package com.zalratec.hailiangxs.page.history

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.bean.History
import com.zalratec.hailiangxs.page.detail.BookDetailActivity
import com.zalratec.hailiangxs.utils.AppUtils
import com.zalratec.hailiangxs.utils.image.ImageLoader

/** Rows of the local reading history: cover, title, last chapter read, author, category and status; a tap opens the book. */
class HistoryAdapter(private val activity: Activity) : RecyclerView.Adapter<HistoryAdapter.VH>() {
    /**
     * Owned by the adapter. setData copies the caller's elements into it, so later changes to the
     * caller's list don't show until setData is called again.
     */
    private val data = ArrayList<History>()

    fun setData(list: List<History>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(LayoutInflater.from(activity).inflate(R.layout.item_book_info, parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = data[position]
        ImageLoader.loadImage(holder.cover, item.book_cover)
        holder.title.text = item.book_name
        // A null chapter_name leaves only the "读到：" prefix, with nothing after it.
        holder.intro.text = "读到：${item.chapter_name ?: ""}"
        holder.author.text = item.author_name
        holder.category.text = item.category_name
        AppUtils.setBookStatus(holder.status, item.book_is_action)
        // The click listener captures this position's record when it is bound, so a recycled row
        // opens the book it was last bound to.
        holder.itemView.setOnClickListener { BookDetailActivity.start(activity, item.book_id, "history") }
    }

    /**
     * Finds each child view once, when the row is created, so binding a row does no view lookups.
     */
    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.iv_book_icon)
        val title: TextView = view.findViewById(R.id.tv_book_title)
        val intro: TextView = view.findViewById(R.id.tv_book_intro)
        val author: TextView = view.findViewById(R.id.tv_book_author)
        val category: TextView = view.findViewById(R.id.tv_book_cate_name)
        val status: TextView = view.findViewById(R.id.tv_book_status)
    }
}
