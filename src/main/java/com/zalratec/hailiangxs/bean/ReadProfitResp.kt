package com.zalratec.hailiangxs.bean

/**
 * Today's reading earnings and the rewards for 30 seconds and 60 minutes of reading.
 */
class ReadProfitResp {
    @JvmField
    var code: Int? = null
    @JvmField
    var message: String? = null
    val result: ReadProfit? = null

    class ReadProfit {
        var today_coin: Int = 0
        /**
         * read_coin is the 30-second reward and read60_coin the 60-minute one.
         */
        var read_coin: Int = 0
        var read60_coin: Int = 0
    }
}
