/*
 * Gift code conversion response; result.coin holds the returned coin count.
 */
package com.zalratec.hailiangxs.bean

class GiftConvertResp {
    @JvmField
    var code: Int? = null
    @JvmField
    var message: String? = null
    val result: GiftConvert? = null

    class GiftConvert {
        var coin: Int? = null
    }
}
