package com.zalratec.hailiangxs.page.main.shujia

import com.bytedance.sdk.openadsdk.TTFeedAd
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.qq.e.ads.nativ.NativeExpressADView
import com.zalratec.hailiangxs.bean.Books

/**
 * One shelf row. type: 0 list book, 1 grid book, 2 feed ad (list), 3 feed ad (grid),
 * 4 GDT express ad, 5 recommended book (list).
 */
class ShuJiaItem(var type: Int) : MultiItemEntity {
    var book: Books.Book? = null
    var ttAd: TTFeedAd? = null
    var expressAd: NativeExpressADView? = null

    override fun getItemType(): Int = type
}
