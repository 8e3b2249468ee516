package com.zalratec.hailiangxs.bean

class BookCatalogs {
    @JvmField
    var code: Int? = null
    @JvmField
    var message: String? = null
    val result: List<BookCatalog>? = null

    /** One chapter; index is its 1-based number. */
    class BookCatalog {
        /**
         * Defaults to 0 when absent, which matches no chapter because numbering starts at 1.
         */
        var index: Int = 0
        var chapter_name: String? = null
    }
}
