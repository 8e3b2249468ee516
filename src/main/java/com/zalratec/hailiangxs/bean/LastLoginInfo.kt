package com.zalratec.hailiangxs.bean

/**
 * The last login, shown as a hint on the login page. platName is "Phone" or the QQ/WeChat name.
 */
class LastLoginInfo {
    var platName: String? = null
    var tel: String? = null
    /**
     * These default to empty strings, while platName and tel may be null.
     */
    var userName: String = ""
    var userAvater: String = ""
}
