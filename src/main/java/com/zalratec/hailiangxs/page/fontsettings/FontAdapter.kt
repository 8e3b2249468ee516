package com.zalratec.hailiangxs.page.fontsettings

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.bean.FontData
import com.zalratec.hailiangxs.manager.ClickTracker
import com.zalratec.hailiangxs.manager.FontManager
import com.zalratec.hailiangxs.service.DownloadFontService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The reader's fonts: one row per font with its state (使用中 / 使用 / 下载 / n%). A tap on a font
 * that is on the device selects it; on a missing one it starts DownloadFontService and follows its
 * progress until the download ends.
 */
class FontAdapter(private val activity: Activity) : RecyclerView.Adapter<FontAdapter.VH>() {

    private val fonts: MutableList<FontData> = ArrayList()
    private val progress = HashMap<String, Int>()

    fun setData(list: List<FontData>) {
        fonts.clear()
        fonts.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = fonts.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val tv = TextView(activity)
        val pad = (16 * activity.resources.displayMetrics.density).toInt()
        tv.setPadding(pad, pad, pad, pad)
        tv.textSize = 16f
        tv.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return VH(tv)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val font = fonts[position]
        val state = when {
            FontManager.isSelected(font.type) -> "使用中"
            FontManager.isExist(font.type) -> "使用"
            progress.containsKey(font.type) -> "${progress[font.type]}%"
            else -> "下载"
        }
        holder.text.text = "${font.name}    $state"
        holder.text.setTextColor(ContextCompat.getColor(activity,
                if (FontManager.isSelected(font.type)) R.color.colorPrimary else R.color._333333))
        holder.text.setOnClickListener {
            if (FontManager.isExist(font.type)) {
                FontManager.setCurrentFont(font.type)
                notifyDataSetChanged()
            } else if (!progress.containsKey(font.type) && font.url != null) {
                progress[font.type] = 0
                if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
                DownloadFontService(activity, font)
                notifyDataSetChanged()
            }
        }
    }

    /** Progress of a download; at 100 the font is on the device and the row offers it for use. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFontProgress(event: ClickTracker.FontProgressEvent) {
        if (!progress.containsKey(event.fontKey)) return
        if (event.progress >= 100) progress.remove(event.fontKey) else progress[event.fontKey] = event.progress
        if (progress.isEmpty()) EventBus.getDefault().unregister(this)
        notifyDataSetChanged()
    }

    class VH(val text: TextView) : RecyclerView.ViewHolder(text)
}
