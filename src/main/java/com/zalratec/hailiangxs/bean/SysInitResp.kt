/*
 * Server reply wrapping the app start data in a SysInitBean.
 */
package com.zalratec.hailiangxs.bean

class SysInitResp {
    @JvmField
    var code: Int? = null
    @JvmField
    var message: String? = null
    val result: SysInitBean? = null
}
