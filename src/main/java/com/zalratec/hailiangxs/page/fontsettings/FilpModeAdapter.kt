package com.zalratec.hailiangxs.page.fontsettings

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.bean.FIlpModeBean
import com.zalratec.hailiangxs.manager.CachePrefs

/**
 * The page-turn modes; the stored one (CachePrefs flip style) is marked, a tap stores its mode.
 */
class FilpModeAdapter(private val activity: Activity) : RecyclerView.Adapter<FilpModeAdapter.VH>() {

    private val modes: MutableList<FIlpModeBean> = ArrayList()

    fun setData(list: List<FIlpModeBean>) {
        modes.clear()
        modes.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = modes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val tv = TextView(activity)
        val pad = (16 * activity.resources.displayMetrics.density).toInt()
        tv.setPadding(pad, pad, pad, pad)
        tv.textSize = 16f
        tv.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return VH(tv)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val mode = modes[position]
        val selected = CachePrefs.getFlipStyle() == mode.mode
        holder.text.text = if (selected) "${mode.name}    ✓" else mode.name
        holder.text.setTextColor(ContextCompat.getColor(activity, if (selected) R.color.colorPrimary else R.color._333333))
        holder.text.setOnClickListener {
            CachePrefs.setFlipStyle(mode.mode)
            notifyDataSetChanged()
        }
    }

    class VH(val text: TextView) : RecyclerView.ViewHolder(text)
}
