package com.zalratec.hailiangxs

/**
 * SharedPreferences 的 key
 */
object PrefKeys {
    /**
     * 记录商城红点是否已展示过
     */
    const val showMallDotOnceKey = "showMallDotOnce"

    /**
     * 记录免费试读时间结束
     */
    const val freeTimeEndKey = "freeTimeEnd"

    /**
     * 记录是否展示过每日阅读弹窗
     */
    const val readDailyRestDialogKey = "readDailyRestDialog"
}
