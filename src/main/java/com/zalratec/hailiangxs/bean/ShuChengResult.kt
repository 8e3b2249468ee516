package com.zalratec.hailiangxs.bean

/**
 * One store (书城) module; background is a "#RRGGBB" colour.
 */
class ShuChengResult {
    var statistics_id: String = ""
    var module_name: String? = null
    var right_title: String? = null
    var subhead: String? = null
    var background: String = ""
    var block: List<BlockBean>? = null
}
