package com.zalratec.hailiangxs.bean

/**
 * App start data: config, module switches, sign-in state, banners, login and user, reading time,
 * ad-free time, upgrade and hot search words.
 */
class SysInitBean {
    val sys_conf: SysConf? = null
    val open_status: List<OpenStatus>? = null
    val sign_info: SignResp.SignBean? = null
    val banner_info2: List<BannerInfo>? = null
    val login_info: LoginBean? = null
    val user_info: UserInfoResp.UserInfo? = null
    /**
     * WeekReadtimelen has no fields, so this keeps only whether that part was present.
     */
    val readtime_info: WeekReadtimelenResp.WeekReadtimelen? = null
    val free_time: FreeTimeResp.FreeTime? = null
    val upgrade_info: UpgradeBean? = null
    val hot_info: List<WordsResp.WordBean>? = null

    /** show_ad_time: seconds in the background before the splash ad shows again. */
    class SysConf {
        /**
         * Nullable, unlike share_coin, so a missing value differs from zero seconds.
         */
        var show_ad_time: Int? = null
        var share_coin: Int = 0
    }

    /** is_open 1 shows module module_id (1 mall, 3 gift code). */
    class OpenStatus {
        var module_id: Int = 0
        var is_open: Int = 0
    }
}
