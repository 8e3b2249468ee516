/*
 * Builds a drop-down shelf menu with a local-book row, a list/cover mode switch and a
 * shelf-management row. Construction inflates the layout and sets it as content before wiring the
 * rows, because the row lookups go through contentView. The mode row delegates to a listener set
 * by setOnShelfMenuonClickListner, while management opens BookShelfEditActivity itself. Every row
 * dismisses the popup, and any dismissal resets the host window's alpha to 1.
 */
package com.zalratec.hailiangxs.page.main.shujia

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.page.bookshelfedit.BookShelfEditActivity

class ShelfMenuPop(private val context: Activity) : PopupWindow(context) {
    private var conentView: View? = null
    private var clickListner: OnShelfMenuonClickListner? = null


    init {
        initPopupWindow()
    }

    private fun initPopupWindow() {
        conentView = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE).let {
            (it as LayoutInflater).inflate(R.layout.pop_layout, null)
        }
        setContentView(conentView)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        width = ViewGroup.LayoutParams.WRAP_CONTENT

        // Focusable plus outside-touchable lets a tap outside the menu dismiss it, which also runs
        // the alpha reset below.
        isFocusable = true
        isOutsideTouchable = true
        update()

        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        initLister()

        setOnDismissListener {
            val lp = context.window.attributes
            lp.alpha = 1f
            context.window.attributes = lp
        }

    }

    private fun initLister() {
        val localBookLayout = contentView.findViewById<LinearLayout>(R.id.ll_localbook)

        val shelfListModeLayout = contentView.findViewById<LinearLayout>(R.id.ll_shelfmode)
        val shelfListModeImg = contentView.findViewById<ImageView>(R.id.iv_shelfmode)
        val shelfListModeTxt = contentView.findViewById<TextView>(R.id.tv_shelfmode)

        val shelfManagerLayout = contentView.findViewById<LinearLayout>(R.id.ll_shelfmanage)

        // The label offers the mode not in use and is read only once, at construction: any value
        // other than "grid", including null, counts as list mode and offers cover mode.
        if (CachePrefs.getShelfMode() != "grid") {
            shelfListModeTxt.text = "封面模式"
            shelfListModeImg.setImageResource(R.drawable.mode_grid)
        } else {
            shelfListModeTxt.text = "列表模式"
            shelfListModeImg.setImageResource(R.drawable.mode_list)
        }

        localBookLayout.setOnClickListener {
            dismiss()
        }

        shelfManagerLayout.setOnClickListener {
            BookShelfEditActivity.invoke(context)
            dismiss()
        }

        shelfListModeLayout.setOnClickListener {
            // With no listener registered, this row only dismisses.
            clickListner?.onShelfListModeonClick()
            dismiss()
        }

    }

    //显示popWindow
    fun showPopupWindow(parent: View) {
        if (!isShowing) {
            // The x offset is half the anchor's declared layout width, so a fixed 120px width
            // places the popup 60px right of the anchor's left edge; calling again while it is
            // showing closes it instead.
            showAsDropDown(parent, parent.layoutParams.width / 2, 0)
        } else {
            dismiss()
        }
    }

    interface OnShelfMenuonClickListner {
        fun onShelfListModeonClick()
        fun onShelfManageronClick()
    }

    fun setOnShelfMenuonClickListner(clickListner: OnShelfMenuonClickListner) {
        this.clickListner = clickListner
    }

}
