package com.zalratec.hailiangxs.bean

/**
 * One block of a store module: its books, or a topic (author, intro, tags).
 */
class BlockBean {
    /**
     * Non-null Int, so a block without type_id reads 0; topic blocks fill author, intro and tags.
     */
    var type_id: Int = 0
    var block_name: String? = null
    var book_list: List<Books.Book>? = null
    var num: Int? = null
    var author: String? = null
    var intro: String? = null
    var author_photo: String? = null
    var content: String? = null
    var tags: List<String>? = null
}
