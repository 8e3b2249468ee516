package com.zalratec.hailiangxs.page.fontsettings

import android.app.Activity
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
class FontAdapter(private val activity: Activity) : TextRowAdapter<FontData>(activity) {

    private val progress = HashMap<String, Int>()

    override fun onBindViewHolder(holder: VH, position: Int) {
        val font = items[position]
        val state = when {
            FontManager.isSelected(font.type) -> "使用中"
            FontManager.isExist(font.type) -> "使用"
            progress.containsKey(font.type) -> "${progress[font.type]}%"
            else -> "下载"
        }
        holder.text.text = "${font.name}    $state"
        holder.text.markChosen(FontManager.isSelected(font.type))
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
}
