/*
 * Paged server reply with wallet coin records, each with a title, a time and a coin amount, and
 * total_page giving the number of pages.
 */
package com.zalratec.hailiangxs.bean

class WalletRecordResp {
    @JvmField
    var code: Int? = null
    @JvmField
    var message: String? = null
    val result: RecordResult? = null

    class RecordResult {
        val list: List<RecordList>? = null
        val total_page: Int? = null

        /** One coin record; created_at is epoch seconds. */
        class RecordList {
            var title: String? = null
            var created_at: Long? = null
            var k_coin: Int = 0
        }
    }
}
