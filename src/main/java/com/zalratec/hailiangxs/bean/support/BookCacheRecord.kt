package com.zalratec.hailiangxs.bean.support

/**
 * A book with downloaded chapters; size (bytes on disk) is measured when listed, not stored.
 */
data class BookCacheRecord(
    val bookId: Int,
    val lastIndex: Int,
    val book_name: String?,
    val author: String?,
    val face_url: String?,
    val intro: String?,
    val cate_name: String?,
    val status: Boolean
) {
    /**
     * size sits outside the constructor, so equals and hashCode ignore it and copy resets it to 0.
     */
    var size: Long = 0
}
