package com.zalratec.hailiangxs.bean

/**
 * Shelf marquee: books whose content is the line shown.
 */
class MarqueeResp {
    @JvmField
    var code: Int? = null
    @JvmField
    var message: String? = null
    val result: List<Books.Book>? = null
}
