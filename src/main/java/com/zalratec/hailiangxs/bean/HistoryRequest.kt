package com.zalratec.hailiangxs.bean

/**
 * History sync body: rows to add, rows to delete, the page wanted back, alldel = 1 clears all.
 */
data class HistoryRequest(
    val posts: List<History>?,
    val dels: List<History>?,
    val page: Int?,
    val alldel: Int?
)
