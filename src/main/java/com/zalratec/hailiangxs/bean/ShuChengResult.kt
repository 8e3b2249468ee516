package com.zalratec.hailiangxs.bean

/**
 * One store (书城) module; background is a "#RRGGBB" colour.
 */
class ShuChengResult {
    var module_type: Int = 0
    var type_id: Int = 0
    var statistics_id: String = ""
    var module_name: String? = null
    var right_title: String? = null
    var subhead: String? = null
    /**
     * Empty by default, and Color.parseColor throws on an empty string, so check it first.
     */
    var background: String = ""
    var block: List<BlockBean>? = null
    var book_list: List<Books.Book>? = null
}
