package com.zalratec.hailiangxs.bean

/**
 * One banner: its image and where a tap goes (jump_id kind, data_id target, banner_url for web).
 */
class BannerInfo {
    var banner_pic: String? = null
    /**
     * These are boxed, so a banner without jump_id or data_id reads null here.
     */
    var jump_id: Int? = null
    var data_id: Int? = null
    var banner_url: String? = null
}
