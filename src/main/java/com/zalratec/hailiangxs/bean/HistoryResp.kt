/*
 * History sync response; result holds the history rows sent back.
 */
package com.zalratec.hailiangxs.bean

class HistoryResp {
    @JvmField
    var code: Int? = null
    @JvmField
    var message: String? = null
    val result: List<History>? = null
}
