/*
 * Keeps a list of items and shows each one as a plain TextView row built in code, not inflated
 * from a layout. Subclasses bind each row's text and click handler and call markChosen to colour
 * the selected row. setData replaces the whole list and redraws every row, so callers pass the
 * complete list each time.
 */
package com.zalratec.hailiangxs.page.fontsettings

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.zalratec.hailiangxs.R

/** A list of one-line text rows, the chosen one coloured (the font, flip-mode and chapter lists). */
abstract class TextRowAdapter<T>(private val context: Context) : RecyclerView.Adapter<TextRowAdapter.VH>() {

    /**
     * Subclasses read rows from here by position; it changes only through setData.
     */
    protected val items: MutableList<T> = ArrayList()

    fun setData(list: List<T>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val tv = TextView(context)
        // Converts 16dp to pixels for all four sides. For example, at density 3.0 that is 48px,
        // truncated by toInt.
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        tv.setPadding(pad, pad, pad, pad)
        tv.textSize = 16f
        tv.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return VH(tv)
    }

    protected fun TextView.markChosen(chosen: Boolean) =
            setTextColor(ContextCompat.getColor(context, if (chosen) R.color.colorPrimary else R.color._333333))

    class VH(val text: TextView) : RecyclerView.ViewHolder(text)
}
