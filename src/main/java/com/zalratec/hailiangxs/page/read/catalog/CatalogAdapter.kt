package com.zalratec.hailiangxs.page.read.catalog

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.bean.BookCatalogs

/**
 * The chapter rows of the catalogue; the current chapter (1-based) is coloured, a tap hands the
 * chapter's index to the reader and closes the dialog.
 */
class CatalogAdapter(private val context: Context, private val dialog: CatalogDialog) :
        RecyclerView.Adapter<CatalogAdapter.VH>() {

    private val catalogs: MutableList<BookCatalogs.BookCatalog> = ArrayList()
    private var currentChapter = 0
    private var onChapterClick: ((Int) -> Unit)? = null

    fun setData(list: List<BookCatalogs.BookCatalog>, current: Int, onClick: (Int) -> Unit) {
        catalogs.clear()
        catalogs.addAll(list)
        currentChapter = current
        onChapterClick = onClick
        notifyDataSetChanged()
    }

    fun getCurrentChapter(): Int = currentChapter

    override fun getItemCount(): Int = catalogs.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val tv = TextView(context)
        val pad = (14 * context.resources.displayMetrics.density).toInt()
        tv.setPadding(pad, pad, pad, pad)
        tv.textSize = 15f
        tv.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return VH(tv)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val catalog = catalogs[position]
        holder.title.text = catalog.chapter_name
        holder.title.setTextColor(ContextCompat.getColor(context,
                if (catalog.index == currentChapter) R.color.colorPrimary else R.color._333333))
        holder.title.setOnClickListener {
            dialog.dismiss()
            onChapterClick?.invoke(catalog.index)
        }
    }

    class VH(val title: TextView) : RecyclerView.ViewHolder(title)
}
