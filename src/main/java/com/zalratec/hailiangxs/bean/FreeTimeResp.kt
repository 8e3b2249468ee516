/*
 * Free-time query response: status code, message and a FreeTime result.
 */
package com.zalratec.hailiangxs.bean

class FreeTimeResp {
    @JvmField
    var code: Int? = null
    @JvmField
    var message: String? = null
    val result: FreeTime? = null

    /** Ad-free time left, in seconds. */
    class FreeTime {
        var free_time: Long = 0
    }
}
