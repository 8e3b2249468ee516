package com.zalratec.hailiangxs.bean

/**
 * Coin balance and today's reading time (minutes).
 */
class MineResp {
    @JvmField
    var code: Int? = null
    @JvmField
    var message: String? = null
    val result: Mine? = null

    class Mine {
        /**
         * k_coin starts at 0, but read_time may stay null when the answer lacks it.
         */
        var k_coin: Int = 0
        var read_time: Int? = null
    }
}
