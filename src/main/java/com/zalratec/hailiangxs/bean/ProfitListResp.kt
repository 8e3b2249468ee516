/*
 * Paged server reply listing coin earnings, each entry with its time and coin amount, plus
 * page_index and total_page for paging.
 */
package com.zalratec.hailiangxs.bean

class ProfitListResp {
    @JvmField
    var code: Int? = null
    @JvmField
    var message: String? = null
    val result: ResultBean? = null

    class ResultBean {
        var page_index: Int = 0
        var total_page: Int = 0
        var list: List<ListBean>? = null

        /** One earning. */
        class ListBean {
            var created_at: Long = 0
            var k_coin: Int = 0
        }
    }
}
