package com.zalratec.hailiangxs.bean

/**
 * The category (kind 1) or rank (kind 2) types for one gender.
 */
class CateRankResp {
    @JvmField
    var code: Int? = null
    @JvmField
    var message: String? = null
    val result: MutableList<CateRankBean>? = null

    class CateRankBean {
        /**
         * These are non-null defaults, so a missing field reads 0 or an empty string.
         */
        var type_id: Int = 0
        var type_name: String = ""
        var statistics_id: String = ""
    }
}
