package com.zalratec.hailiangxs.bean

class MyChannelResp {
    @JvmField
    var code: Int? = null
    @JvmField
    var message: String? = null
}
