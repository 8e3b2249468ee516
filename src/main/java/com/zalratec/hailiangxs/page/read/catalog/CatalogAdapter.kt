package com.zalratec.hailiangxs.page.read.catalog

import android.content.Context
import com.zalratec.hailiangxs.bean.BookCatalogs
import com.zalratec.hailiangxs.page.fontsettings.TextRowAdapter

/**
 * The chapter rows of the catalogue; the current chapter (1-based) is coloured, a tap hands the
 * chapter's index to the reader and closes the dialog.
 */
class CatalogAdapter(context: Context, private val dialog: CatalogDialog) :
        TextRowAdapter<BookCatalogs.BookCatalog>(context) {

    /**
     * No row is marked until setData.
     */
    private var currentChapter = 0
    private var onChapterClick: ((Int) -> Unit)? = null

    fun setData(list: List<BookCatalogs.BookCatalog>, current: Int, onClick: (Int) -> Unit) {
        currentChapter = current
        onChapterClick = onClick
        setData(list)
    }

    fun getCurrentChapter(): Int = currentChapter

    override fun onBindViewHolder(holder: VH, position: Int) {
        val catalog = items[position]
        holder.text.text = catalog.chapter_name
        // Compared with the catalogue index, not the row position.
        holder.text.markChosen(catalog.index == currentChapter)
        holder.text.setOnClickListener {
            // The dialog closes before the reader opens the chapter.
            dialog.dismiss()
            onChapterClick?.invoke(catalog.index)
        }
    }
}
