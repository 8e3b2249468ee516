/*
 * Server reply whose WeekReadtimelen result has no fields of its own.
 */
package com.zalratec.hailiangxs.bean

class WeekReadtimelenResp {
    @JvmField
    var code: Int? = null
    @JvmField
    var message: String? = null
    val result: WeekReadtimelen? = null

    class WeekReadtimelen
}
