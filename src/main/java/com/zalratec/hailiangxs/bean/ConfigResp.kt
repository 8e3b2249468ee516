/*
 * Response envelope whose result is a ConfigWrapper that declares no properties.
 */
package com.zalratec.hailiangxs.bean

class ConfigResp {
    @JvmField
    var code: Int? = null
    @JvmField
    var message: String? = null
    val result: ConfigWrapper? = null

    class ConfigWrapper
}
