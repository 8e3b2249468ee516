package com.zalratec.hailiangxs.bean.support

/**
 * Reading progress of a book: current chapter and the shown text range in it.
 */
data class BookReadScheduleBean(
    val bookId: Int,
    val currentChapter: Int,
    val m_mbBufBeginPos: Int,
    val m_mbBufEndPos: Int
)
