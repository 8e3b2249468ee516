/*
 * Server reply with three coin counts of the wallet: k_coin, total_coin and today_coin.
 */
package com.zalratec.hailiangxs.bean

class WalletResp {
    @JvmField
    var code: Int? = null
    @JvmField
    var message: String? = null
    val result: Wallet? = null

    class Wallet {
        var k_coin: Int = 0
        var total_coin: Int = 0
        var today_coin: Int = 0
    }
}
