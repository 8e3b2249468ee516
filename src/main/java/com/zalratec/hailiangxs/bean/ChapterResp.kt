package com.zalratec.hailiangxs.bean

/**
 * One chapter's text (api/book/chapter): index is its 1-based number, total the book's chapter count.
 */
class ChapterResp {
    @JvmField
    var code: Int? = null
    @JvmField
    var message: String? = null
    var result: Chapter? = null

    class Chapter {
        var book_id: Int = 0
        var book_name: String? = null
        var index: Int = 0
        var chapter_name: String? = null
        var content: String? = null
        /**
         * Because index counts from 1, index == total marks the book's last chapter.
         */
        var total: Int = 0
    }
}
