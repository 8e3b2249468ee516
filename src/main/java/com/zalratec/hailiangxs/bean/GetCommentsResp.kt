/*
 * Comment page response; the comments arrive in rows, not in result.
 */
package com.zalratec.hailiangxs.bean

class GetCommentsResp {
    @JvmField
    var code: Int? = null
    @JvmField
    var message: String? = null
    val rows: List<Comment>? = null
}
