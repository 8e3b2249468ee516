package com.zalratec.hailiangxs.bean

/**
 * One reading-history row: the book (with its category and finished flag), the chapter read last and when (epoch seconds).
 * state_local is the local sync state (HistoryDao: 0 new, 1 synced, 2 deleted locally).
 */
class History {
    var book_id: Int = 0
    var book_name: String? = null
    var book_cover: String? = null
    var author_name: String? = null
    var category_name: String? = null
    var book_is_action: Boolean = false
    var chapter_id: Int = 0
    var chapter_name: String? = null
    /**
     * Epoch seconds, 0 when absent.
     */
    var read_at: Long = 0
    /**
     * Gson serializes every field, so this local state also goes out in HistoryRequest bodies.
     */
    var state_local: Int = 0
}
