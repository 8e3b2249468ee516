/*
 * Server reply to a login: status code, message and a LoginBean result.
 */
package com.zalratec.hailiangxs.bean

class LoginResp {
    @JvmField
    var code: Int? = null
    @JvmField
    var message: String? = null
    val result: LoginBean? = null
}
