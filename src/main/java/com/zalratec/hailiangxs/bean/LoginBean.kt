package com.zalratec.hailiangxs.bean

/**
 * Login answer. is_device 0 = a real (phone/third-party) account, else a guest device login;
 * platform_type 1 = WeChat, 2 = QQ; login_type 1 = logged in, 2 = the account must be replaced
 * (confirm first).
 */
class LoginBean {
    var token: String? = null
    @JvmField
    var is_device: Int? = null
    var platform_type: Int? = null
    var login_type: Int? = null

    fun is_device(): Int? = is_device
}
