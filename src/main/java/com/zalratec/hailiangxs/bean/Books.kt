package com.zalratec.hailiangxs.bean

import java.io.Serializable

/**
 * Shelf list answer; result holds the books. Book equality is by book_id, so lists of books
 * match the same book across fetches.
 */
class Books {
    @JvmField
    var code: Int? = null
    @JvmField
    var message: String? = null
    val result: List<Book>? = null

    class Book : Serializable {
        var book_id: Int = 0
        var book_name: String = ""
        var book_cover: String? = null
        var author_name: String? = null
        var book_brief: String? = null
        var category_name: String = ""
        var category_id: Int = 0
        var category_category: Int? = null
        /** true = 完结 */
        var book_is_action: Boolean = false
        /** 1 = the shelf shows the "updated" badge */
        var has_new: Int = 0
        var chapter_new_name: String? = null
        var is_recommend: Int = 0
        var last_chapter: Int = 0
        /** 2 = recommended entry on the shelf */
        var book_shelf_type: Int = 0
        /** rank badge 0..3, null = none */
        var book_position: Int? = null
        var jump_id: Int = 0
        var banner_pic: String? = null
        var content: String? = null

        /**
         * Only book_id counts, so contains, indexOf and remove match the same book even when other
         * fields changed between fetches.
         */
        override fun equals(other: Any?): Boolean = other is Book && other.book_id == book_id

        /**
         * Matches equals: books with the same book_id share a hash, here the id itself.
         */
        override fun hashCode(): Int = book_id
    }

    class ShuJiaRecommendBook {
        var book_id: Int = 0
        var book_name: String? = null
        var book_cover: String? = null
    }
}
