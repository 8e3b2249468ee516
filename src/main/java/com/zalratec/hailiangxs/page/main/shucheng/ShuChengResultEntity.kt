/*
 * Models one row of a multi-type list. The constructor fixes the row's type, and getItemType
 * returns it. Payload fields such as the book, block, result or feed ad are filled in to suit that
 * type. Each alias property below reads an underlying field directly, and the two settable ones
 * write back to the same flags.
 */
package com.zalratec.hailiangxs.page.main.shucheng

import com.bytedance.sdk.openadsdk.TTFeedAd
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zalratec.hailiangxs.bean.BlockBean
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.bean.ShuChengResult

class ShuChengResultEntity(private var itemType: Int) : MultiItemEntity {
    var module_name: String? = null
    var statistics_id: String? = null
    var type_id: Int = 0  //推荐栏 Id
    var type_mode: Int = 0 //推荐栏模式
    var bookPosition: Int = 0
    var bookItem: Books.Book? = null
    var blockItem: BlockBean? = null
    /**
     * Starts as an empty map, so callers can add entries without a null check.
     */
    var blockListMap: HashMap<Int, List<BlockBean>?> = HashMap()

    var scResult: ShuChengResult? = null
    var isShowLine = true
    var ttFeedAd: TTFeedAd? = null

    var isTitle = true
    var needUploadShow = true
    var title_right: String = ""
    var neeedUploadClick = false //点击是否上报

    // The names SexAdapter reads these fields under.
    val statisticsId: String get() = statistics_id ?: ""
    val moduleName: String? get() = module_name
    val rightTitle: String get() = title_right
    val moduleType: Int get() = type_mode
    val typeId: Int get() = type_id
    val showDivider: Boolean get() = isShowLine
    val positionInModule: Int get() = bookPosition
    /**
     * Setting this changes neeedUploadClick itself, so both names always agree.
     */
    var needReportClick: Boolean
        get() = neeedUploadClick
        set(value) { neeedUploadClick = value }
    var needReportShow: Boolean
        get() = needUploadShow
        set(value) { needUploadShow = value }

    override fun getItemType(): Int = itemType

    /**
     * These are item-type codes for the constructor. All values are distinct, so a switch on
     * getItemType can tell every row kind apart.
     */
    companion object {
        val TOP_BANNER = 10
        val BOOK_TOP = 7
        val BOOK_GOOD_SMALL = 3
        val READ = 14
        val BOOK_INFO = 4
        val BOOK_INFO_1 = 5
        val BOOK_INFO_2 = 6
        val FOOTER = 9
        val AD_FEED = 1
        val BANNER = 2
        val EDITOR = 8
        val RECYCLERVIEW = 15
        val LIKE = 11
        val MORE = 12
        val TITLE = 16
        val TITLE_CHANGE = 17
        val RANK = 13
        val TITLE_COMMEND = 20
    }
}
