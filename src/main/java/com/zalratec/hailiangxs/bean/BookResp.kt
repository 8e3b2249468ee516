/*
 * Book detail response: status code, message, and one book in result.
 */
package com.zalratec.hailiangxs.bean

class BookResp {
    @JvmField
    var code: Int? = null
    @JvmField
    var message: String? = null
    val result: Books.Book? = null
}
