/*
 * Dialog that shows a single book's name and cover image over a dimmed activity; tapping outside
 * leaves it open.
 */
package com.zalratec.hailiangxs.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.utils.image.ImageLoader

class ShuJiaCommendDialog(var mContext: Activity, private val bookName: String, private val bookCover: String) : Dialog(mContext) {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Requested before setContentView, because Android only accepts window features before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_shujia_commend)
        val window = window
        window.setBackgroundDrawableResource(android.R.color.transparent)
        val lp = window.attributes
        // Lighter dim than RestDialog's 0.6.
        lp.dimAmount = 0.4f
        window.attributes = lp
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // Outside taps are ignored, so the dialog closes through mCloseBtn or through the default
        // back-key cancel.
        this.setCanceledOnTouchOutside(false)

        findViewById<TextView>(R.id.tvBookName).text = bookName
        // The cover is fetched from the bookCover string by the project's ImageLoader.
        ImageLoader.loadImage(findViewById<ImageView>(R.id.img_book_cover), bookCover)

        findViewById<ImageView>(R.id.mCloseBtn).setOnClickListener {
            dismiss()
        }
    }

    override fun show() {
        super.show()
    }
}
