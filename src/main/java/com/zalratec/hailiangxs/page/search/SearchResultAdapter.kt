/*
 * Renders a mixed search-results list with three row kinds keyed by item type: 0 is an
 * autocomplete suggestion, 1 is a book and 2 is an ad container layout. Clicks go back into the
 * owning `SearchActivity`: a suggestion either runs a new search or saves history and opens book
 * detail, and a book row opens its detail page. `searchWord` is state shared with the caller, and
 * `changeTextColor` reads it while rows bind. It must therefore be set before the list is
 * refreshed for highlighting to match the current query.
 */
package com.zalratec.hailiangxs.page.search

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.page.detail.BookDetailActivity
import com.zalratec.hailiangxs.utils.image.ImageLoader
import com.zalratec.hailiangxs.utils.ScrollListenerUtils

class SearchResultAdapter(
    val context: SearchActivity,

    data: List<SearchResultEntity>
) :
    BaseMultiItemQuickAdapter<SearchResultEntity, BaseViewHolder>(data) {

    /**
     * With the empty default, `contains` is true and `indexOf` gives 0, so the span covers 0..0
     * and nothing is coloured.
     */
    var searchWord: String = ""

    init {
        addItemType(0, R.layout.item_auto_complete)
        addItemType(1, R.layout.item_book_info)
        addItemType(2, R.layout.layout_ad_container)

        // There is no branch for type 2, so ad rows do nothing on click here.
        setOnItemClickListener { adapter, view, i ->

            val item = adapter.getItem(i) as SearchResultEntity
            when (item.itemType) {
                0 -> {
                    val book_name = item.wordBean?.name
                    book_name?.let {

                        // A suggestion with `book_id` 0 starts a search with type 4 instead of
                        // opening a page. Any other id saves the name to history, hides the
                        // keyboard and opens that book. A null name does nothing.
                        if(item.wordBean?.book_id==0){
                            context.search(book_name,type = 4)
                        }else{
                            context.saveHistory(book_name)
                            KeyboardUtils.hideSoftInput(context)
                            BookDetailActivity.BookDetailLauncher.start(context,item.wordBean?.book_id?:0,ScrollListenerUtils.SEARCH_HOT)
                        }
                    }
                }
                1 -> {
                    item.book?.let {
                        BookDetailActivity.BookDetailLauncher.start(context,it.book_id, ScrollListenerUtils.SEARCH_HOT)
                    }
                }
            }
        }
    }

    /**
     * There is no branch for type 2, so the ad container keeps whatever its inflated layout holds.
     */
    override fun convert(helper: BaseViewHolder, item: SearchResultEntity) {
        when (helper.itemViewType) {
            0 -> {
                helper.setText(R.id.tvAuthor, "作者：${item.wordBean?.author_name}")
                item.wordBean?.let {
                    it.name?.let {
                        changeTextColor(helper.getView<TextView>(R.id.tv_auto_complete), it)
                    }
                }

            }
            1 -> {
                item.book?.let {
                    helper.setText(com.xiaoshuo.yuntengxs.R.id.tv_book_title, it.book_name)
                        .setText(com.xiaoshuo.yuntengxs.R.id.tv_book_intro, it.book_brief)
                        .setText(com.xiaoshuo.yuntengxs.R.id.tv_book_author, it.author_name)
                        .setText(com.xiaoshuo.yuntengxs.R.id.tv_book_cate_name, it.category_name)
                        .setText(com.xiaoshuo.yuntengxs.R.id.tv_book_status, "${if (it.book_is_action) "完结" else "连载"}")

                    ImageLoader.loadImage(helper.getView<ImageView>(com.xiaoshuo.yuntengxs.R.id.iv_book_icon), it.book_cover)

                    // This overwrites the plain title set above with the highlighted version.
                    changeTextColor(helper.getView<TextView>(com.xiaoshuo.yuntengxs.R.id.tv_book_title), it.book_name)
                }
            }
        }
    }

    /**
     * Only the first, case-sensitive match is coloured. For example, with "ab" in "xabyab",
     * `indexOf` gives 1 and the end is 3, so only characters 1–2 are coloured and the second "ab"
     * is left plain.
     */
    fun changeTextColor(textView: TextView?, bookName: String) {
        if (bookName.contains(searchWord)) {
            val startIndex = bookName.indexOf(searchWord)
            val endIndex = startIndex + searchWord.length
            val word = SpannableString(bookName)
            // `SPAN_EXCLUSIVE_EXCLUSIVE` keeps the colour from spreading onto text inserted at
            // either edge of the match.
            word.setSpan(
                ForegroundColorSpan(context.resources.getColor(R.color.colorPrimary)),
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            textView?.setText(word)
        } else {
            textView?.setText(bookName)
        }
    }
}
