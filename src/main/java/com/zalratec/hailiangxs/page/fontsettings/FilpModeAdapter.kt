package com.zalratec.hailiangxs.page.fontsettings

import android.app.Activity
import com.zalratec.hailiangxs.bean.FIlpModeBean
import com.zalratec.hailiangxs.manager.CachePrefs

/**
 * The page-turn modes; the stored one (CachePrefs flip style) is marked, a tap stores its mode.
 */
class FilpModeAdapter(activity: Activity) : TextRowAdapter<FIlpModeBean>(activity) {

    override fun onBindViewHolder(holder: VH, position: Int) {
        val mode = items[position]
        val selected = CachePrefs.getFlipStyle() == mode.mode
        holder.text.text = if (selected) "${mode.name}    ✓" else mode.name
        holder.text.markChosen(selected)
        holder.text.setOnClickListener {
            CachePrefs.setFlipStyle(mode.mode)
            notifyDataSetChanged()
        }
    }
}
