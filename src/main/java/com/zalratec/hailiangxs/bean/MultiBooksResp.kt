/*
 * Server reply carrying a list of books, with status code and message.
 */
package com.zalratec.hailiangxs.bean

class MultiBooksResp {
    @JvmField
    var code: Int? = null
    @JvmField
    var message: String? = null
    val result: List<Books.Book>? = null
}
