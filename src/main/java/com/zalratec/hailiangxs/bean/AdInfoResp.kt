package com.zalratec.hailiangxs.bean

/**
 * Ad slot configuration: result maps a slot key ("pos_N", see AdPostion) to its config.
 */
class AdInfoResp {
    @JvmField
    var code: Int? = null
    @JvmField
    var message: String? = null
    /**
     * Gson fills this val by reflection; it stays null when the response has no result.
     */
    val result: HashMap<String, AdBean>? = null

    /** sdk_id 1 = Tencent GDT; other values use the Pangle (ByteDance) SDK. */
    class AdBean {
        var sdk_id: Int = 0
    }
}
