/*
 * Builds a dropdown from pop_layout with the local-book entry hidden. The shelf-mode label and
 * icon are chosen once, in the constructor, from the stored mode, so a popup built before the mode
 * changed still offers the old choice. Both entries close the popup first and then call the
 * Callback; with no callback set, a tap only closes it.
 */
package com.zalratec.hailiangxs.page.main.shujia

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.manager.CachePrefs

/** The shelf's menu under its menu icon: switch grid/list (offers the other mode) and edit the shelf. */
class ShujiaMenuPopup(activity: Activity) : PopupWindow(activity) {

    interface Callback {
        fun onEdit()
        fun onSwitchStyle()
    }

    private var callback: Callback? = null

    init {
        val view = LayoutInflater.from(activity).inflate(R.layout.pop_layout, null)
        contentView = view
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Being focusable and touchable outside, with a background set, lets a tap outside the
        // popup or the back key close it.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        view.findViewById<View>(R.id.ll_localbook).visibility = View.GONE
        // Any stored value other than "grid", including none, counts as list mode, so the entry
        // then offers 封面模式.
        val grid = CachePrefs.getShelfMode() == "grid"
        view.findViewById<TextView>(R.id.tv_shelfmode).text = if (grid) "列表模式" else "封面模式"
        view.findViewById<ImageView>(R.id.iv_shelfmode).setImageResource(if (grid) R.drawable.mode_list else R.drawable.mode_grid)
        view.findViewById<View>(R.id.ll_shelfmode).setOnClickListener {
            dismiss()
            callback?.onSwitchStyle()
        }
        view.findViewById<View>(R.id.ll_shelfmanage).setOnClickListener {
            dismiss()
            callback?.onEdit()
        }
    }

    /**
     * Replaces any earlier callback. Taps made before this is called only close the popup.
     */
    fun setCallback(cb: Callback) {
        callback = cb
    }

    fun show(anchor: View) {
        showAsDropDown(anchor)
    }
}
