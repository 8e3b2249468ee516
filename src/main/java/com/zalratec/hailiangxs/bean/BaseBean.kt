/*
 * Response envelope holding only a status code and a message.
 */
package com.zalratec.hailiangxs.bean

class BaseBean {
    @JvmField
    var code: Int? = null
    @JvmField
    var message: String? = null
}
