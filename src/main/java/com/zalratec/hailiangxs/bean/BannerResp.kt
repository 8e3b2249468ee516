/*
 * Banner list response: status code, message, and the banners in result.
 */
package com.zalratec.hailiangxs.bean

class BannerResp {
    @JvmField
    var code: Int? = null
    @JvmField
    var message: String? = null
    val result: List<BannerInfo>? = null
}
