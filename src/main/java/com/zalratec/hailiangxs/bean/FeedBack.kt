package com.zalratec.hailiangxs.bean

/**
 * Body of a feedback submit (e.g. a chapter error report: type 4).
 */
class FeedBack(val feedback: FeedBackInnter) {

    /**
     * Serialized as JSON nested under a "feedback" key, with these field names as they stand.
     */
    class FeedBackInnter(
        val book_id: Int,
        val type: Int,
        val contact: String?,
        val content: String?,
        val version: String?,
        val token: String?,
        val os: Int,
        val channel: String?,
        val chapter: Int
    )
}
