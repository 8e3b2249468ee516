/*
 * Paged reply of api/feedback/list: result.list holds one page of the user's feedback entries with
 * service replies, and total_page holds the page count, next to the status code and message.
 */
package com.zalratec.hailiangxs.bean

class FeedBackResp {
    @JvmField
    var code: Int? = null
    @JvmField
    var message: String? = null
    val result: FeedBackResult? = null

    class FeedBackResult {
        val list: List<FeedBackBean>? = null
        val total_page: Int? = null

        /** One feedback entry with the service reply; times are epoch seconds. */
        class FeedBackBean {
            var content: String? = null
            var create_at: Long = 0
            var user_avatar: String? = null
            var reply: String? = null
            var reply_at: Long = 0
            var service_avatar: String? = null
        }
    }
}
