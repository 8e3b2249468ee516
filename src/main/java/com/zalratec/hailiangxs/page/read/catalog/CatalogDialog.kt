/*
 * Shows a full-screen chapter catalog dialog built on a RecyclerView, driven by a CatalogAdapter
 * and a vertical LinearLayoutManager that stay on the dialog for callers to use. onCreate binds
 * the views and a sort toggle that flips the manager's reverseLayout. show sets the title and
 * scrolls to the adapter's current chapter. setScrollChapter and show both scroll through the same
 * layout manager, so their positions are adapter positions whatever the sort order.
 */
package com.zalratec.hailiangxs.page.read.catalog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.utils.RecyclerUtils

class CatalogDialog(context: Context) : Dialog(context) {
    private var mBackView: View? = null
    private var mTitleTv: TextView? = null
    private var mCatalogRv: RecyclerView? = null
    private var mCatalogSortLl: View? = null
    private var mCatalogSortTv: TextView? = null
    private var mCatalogSortIv: ImageView? = null
    var adapter: CatalogAdapter = CatalogAdapter(context, this)
    val mLayoutManager: LinearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before setContentView, because window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_read_catalog)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        mBackView = findViewById(R.id.iv_back)
        mTitleTv = findViewById<View>(com.xiaoshuo.yuntengxs.R.id.tv_book_title) as TextView?
        mCatalogRv = findViewById<View>(R.id.rv_catalog) as RecyclerView?
        mCatalogSortLl = findViewById<View>(R.id.ll_catalog_sort)
        mCatalogSortTv = findViewById<View>(R.id.tv_catalog_sort) as TextView?
        mCatalogSortIv = findViewById<View>(R.id.iv_catalog_sort) as ImageView?

        mCatalogRv?.let {
            it.layoutManager = mLayoutManager
            it.adapter = adapter
        }
        RecyclerUtils.applyDefaults(mCatalogRv)

        mBackView?.setOnClickListener { dismiss() }

        // Tapping flips reverseLayout, and the label and arrow show the order the next tap will
        // switch to. The list then jumps to position 0 in normal order, or to the last item in
        // reversed order, so the view starts at its top end.
        mCatalogSortLl?.setOnClickListener {
            if (mLayoutManager.reverseLayout) {
                mLayoutManager.reverseLayout = false
                mCatalogSortTv?.text = "倒序"
                mCatalogSortIv?.rotation = 0f
                mLayoutManager.scrollToPosition(0)
            } else {
                mLayoutManager.reverseLayout = true
                mCatalogSortTv?.text = "正序"
                mCatalogSortIv?.rotation = 180f
                if (adapter.getItemCount() > 0) {
                    mLayoutManager.scrollToPosition(adapter.getItemCount() - 1)
                }
            }
        }

    }

    fun setScrollChapter(currentChapter: Int) {
        if (adapter.itemCount > 0) {
            // Puts the jump target five rows before the current chapter; for currentChapter 12 it
            // scrolls to 7, while a value of 5 or less gives no scroll.
            val pos = currentChapter - 5
            if (pos > 0) {
                mLayoutManager.scrollToPosition(pos)
            }
        }
    }

    fun show(title: String?) {
        // Calls show first because Dialog.show runs onCreate on first use, which binds mTitleTv
        // and the list before the lines below use them.
        super.show()
        mTitleTv?.text = title
        val chapter = adapter.getCurrentChapter()
        if (chapter > 0) mCatalogRv?.layoutManager?.scrollToPosition(chapter)
        adapter.notifyDataSetChanged()
    }
}
