package com.zalratec.hailiangxs.page.search

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.bean.WordsResp

/**
 * One search row: type 0 a suggested word (wordBean), 1 a book (book), 2 an ad.
 */
class SearchResultEntity(
    private val type: Int,
    var wordBean: WordsResp.WordBean? = null,
    var book: Books.Book? = null
) : MultiItemEntity {
    /**
     * The type picks the row layout. wordBean and book stay null unless the type uses them.
     */
    override fun getItemType(): Int = type
}
