package com.zalratec.hailiangxs.bean.support

/**
 * A bookmark: chapter and the text range [startPos, endPos) it points at.
 */
data class BookMarkBean(
    val book_id: Int,
    val chapter: Int,
    val title: String?,
    val startPos: Int,
    val endPos: Int,
    val desc: String?
)
