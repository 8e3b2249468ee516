/*
 * Server reply to a share call, holding only a status code and a message.
 */
package com.zalratec.hailiangxs.bean

class ShareResp {
    @JvmField
    var code: Int? = null
    @JvmField
    var message: String? = null
}
