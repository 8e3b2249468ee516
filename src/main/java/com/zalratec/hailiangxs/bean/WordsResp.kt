package com.zalratec.hailiangxs.bean

class WordsResp {
    @JvmField
    var code: Int? = null
    @JvmField
    var message: String? = null
    var result: List<WordBean>? = null

    /** A hot search word or a suggestion; book_id 0 = a word, not a book. */
    class WordBean {
        var name: String? = null
        /**
         * 0 by default, so a missing book_id reads as a plain word.
         */
        var book_id: Int = 0
        var author_name: String? = null
    }
}
