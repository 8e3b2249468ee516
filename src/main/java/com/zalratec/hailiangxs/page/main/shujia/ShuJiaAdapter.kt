/*
 * Binds shelf rows (ShuJiaItem) to layouts by their type. The types and their layouts are
 * registered in init. convert fills book rows, feed ads and express ad views. When the adapter is
 * attached to a GridLayoutManager, it sets how many columns each row spans. Every tap goes to
 * onBookClick.
 */
package com.zalratec.hailiangxs.page.main.shujia

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.bean.support.ChangeTabEvent
import com.zalratec.hailiangxs.page.read.ReadActivity
import com.zalratec.hailiangxs.utils.ScrollListenerUtils
import com.zalratec.hailiangxs.utils.image.ImageLoader
import org.greenrobot.eventbus.EventBus

/**
 * The shelf's rows (ShuJiaItem.type): 0 list book, 1 grid book, 2/3 feed ad (list/grid), 4 express
 * ad, 5 recommended book (list). A book with id 0 is the trailing "add books" cell, which opens the
 * store tab. Grid books take one of the three spans, every other row the whole width.
 */
class ShuJiaAdapter(private val context: Context, data: MutableList<ShuJiaItem>) :
    BaseMultiItemQuickAdapter<ShuJiaItem, BaseViewHolder>(data) {

    /**
     * Types 0 and 5 share the list book layout, and types 2 and 3 share the feed ad layout.
     */
    init {
        addItemType(0, R.layout.item_shujia_list)
        addItemType(1, R.layout.item_shujia_grid)
        addItemType(2, R.layout.lt_book_info_ad)
        addItemType(3, R.layout.lt_book_info_ad)
        addItemType(4, R.layout.layout_ad_container)
        addItemType(5, R.layout.item_shujia_list)
        // Taps on rows without a book do nothing here, including the ad rows.
        setOnItemClickListener { _, _, position -> onBookClick(getItem(position)) }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val lm = recyclerView.layoutManager
        if (lm is GridLayoutManager) {
            // Only a grid list gets this lookup. A grid book takes one column; any other row, or a
            // position past the data, takes the full spanCount. For example, with spanCount 3,
            // three grid books share a line.
            lm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int =
                    if (position < data.size && data[position].type == 1) 1 else lm.spanCount
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: ShuJiaItem) {
        when (item.type) {
            0, 1, 5 -> {
                // A book row with a null book stays as its layout was inflated or last bound.
                val book = item.book ?: return
                val cover = helper.getView<ImageView>(R.id.ivShelfCover)
                val tag = helper.getView<TextView>(R.id.tvShelfTag)
                // Book id 0 marks the "add books" cell. It gets fixed text and the placeholder
                // cover, and the tag is hidden before returning, so a recycled row shows no old
                // tag.
                if (book.book_id == 0) {
                    helper.setText(R.id.tvShelfName, "添加书籍").setText(R.id.tvShelfInfo, "去书城发现更多好书")
                    cover.setImageResource(R.drawable.img_placeholder)
                    tag.visibility = View.GONE
                    return
                }
                helper.setText(R.id.tvShelfName, book.book_name)
                    .setText(R.id.tvShelfInfo, book.chapter_new_name ?: book.author_name ?: "")
                ImageLoader.loadImage(cover, book.book_cover)
                // The tag shows 推荐 on every recommended row, and 更新 on a shelf book whose has_new
                // is 1. It is hidden otherwise.
                tag.visibility = if (item.type == 5 || book.has_new == 1) View.VISIBLE else View.GONE
                tag.text = if (item.type == 5) "推荐" else "更新"
            }
            2, 3 -> {
                val ad = item.ttAd ?: return
                helper.setText(R.id.tvName, ad.title).setText(R.id.tvDescription, ad.description)
                ad.imageList?.firstOrNull()?.let { ImageLoader.loadImage(helper.getView(R.id.simpleView), it.imageUrl) }
                ad.adLogo?.let { helper.setImageBitmap(R.id.adlogo, it) }
                val container = helper.getView<ViewGroup>(R.id.adContainer)
                // The ad container is registered both as the click view and as the creative view.
                // The listener's callbacks do nothing.
                ad.registerViewForInteraction(container, listOf<View>(container), listOf<View>(container),
                    object : TTNativeAd.AdInteractionListener {
                        override fun onAdClicked(view: View?, ad: TTNativeAd?) {}
                        override fun onAdCreativeClick(view: View?, ad: TTNativeAd?) {}
                        override fun onAdShow(ad: TTNativeAd?) {}
                    })
            }
            4 -> {
                val adView = item.expressAd ?: return
                val container = helper.getView<ViewGroup>(R.id.flAdContainer)
                // An express view can have only one parent. It is detached from any other parent
                // before being added here, and it is rendered only when it moves, so rebinding the
                // same row does not render it again.
                if (adView.parent !== container) {
                    (adView.parent as? ViewGroup)?.removeView(adView)
                    container.removeAllViews()
                    container.addView(adView)
                    adView.render()
                }
            }
        }
    }

    private fun onBookClick(item: ShuJiaItem?) {
        val book = item?.book ?: return
        when {
            // The "add books" cell posts ChangeTabEvent(2) instead of opening the reader. Every
            // other book opens ReadActivity with the shelf source.
            book.book_id == 0 -> EventBus.getDefault().post(ChangeTabEvent(2))
            else -> ReadActivity.start2(context, book, ScrollListenerUtils.BOOK_RACK_SHELF)
        }
    }
}
