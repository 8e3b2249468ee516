/*
 * Bare response envelope holding only a status code and a message.
 */
package com.zalratec.hailiangxs.bean

class Base {
    @JvmField
    var code: Int? = null
    @JvmField
    var message: String? = null
}
