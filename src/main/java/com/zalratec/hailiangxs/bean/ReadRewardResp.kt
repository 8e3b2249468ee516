/*
 * Server reply carrying the coin amount of a reading reward, which may be null.
 */
package com.zalratec.hailiangxs.bean

class ReadRewardResp {
    @JvmField
    var code: Int? = null
    @JvmField
    var message: String? = null
    val result: ReadReward? = null

    class ReadReward {
        var coin: Int? = null
    }
}
