package com.zalratec.hailiangxs.bean

/**
 * The store's channels (书城频道), each shown as one tab.
 */
class MyChannelResp {
    @JvmField
    var code: Int? = null
    @JvmField
    var message: String? = null
    val result: List<Channel>? = null

    class Channel {
        var type_id: Int = 0
        var name: String = ""
        /**
         * Starts at 1 and stays 1 if the answer leaves sex out.
         */
        var sex: Int = 1
    }
}
