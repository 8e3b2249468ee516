/*
 * Server reply with the list of store modules, each a ShuChengResult.
 */
package com.zalratec.hailiangxs.bean

class ShuChengResp {
    @JvmField
    var code: Int? = null
    @JvmField
    var message: String? = null
    val result: List<ShuChengResult>? = null
}
