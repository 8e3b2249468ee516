package com.zalratec.hailiangxs.bean

/**
 * A page of books of one category, rank or zone, with that list's title and intro.
 */
class BookTypeResp {
    @JvmField
    var code: Int? = null
    @JvmField
    var message: String? = null
    val result: BookTypeResult? = null

    class BookTypeResult {
        val name: String? = null
        val statistics_id: String? = null
        /**
         * Null when the page has no list. Pages are requested from 1 through getBookTypeList.
         */
        val book_list: MutableList<Books.Book>? = null
        val author: String? = null
        val intro: String? = null
        val author_photo: String? = null
    }
}
