package com.zalratec.hailiangxs.page.read.transcode

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.bean.Xpath

/**
 * The grid of other source sites for a chapter; a tap hands the site to the dialog's callback.
 * Nothing in the app fills it, so it stays empty.
 */
class ReportWrongAdapter(private val context: BaseActivity) : RecyclerView.Adapter<ReportWrongAdapter.VH>() {

    private val sites: MutableList<Xpath> = ArrayList()
    private var onItemClick: ((Xpath?) -> Unit)? = null

    fun setOnItemClick(block: (Xpath?) -> Unit) {
        onItemClick = block
    }

    override fun getItemCount(): Int = sites.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val tv = TextView(context)
        // Padding is 10dp in pixels, truncated: at density 3 it is 30 px on every side.
        val pad = (10 * context.resources.displayMetrics.density).toInt()
        tv.setPadding(pad, pad, pad, pad)
        return VH(tv)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val site = sites[position]
        holder.name.text = site.name
        // The callback is read at tap time, so one set after binding still applies; a tap before
        // any is set does nothing.
        holder.name.setOnClickListener { onItemClick?.invoke(site) }
    }

    class VH(val name: TextView) : RecyclerView.ViewHolder(name)
}
