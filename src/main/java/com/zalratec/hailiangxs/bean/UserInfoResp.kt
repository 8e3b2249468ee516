package com.zalratec.hailiangxs.bean

class UserInfoResp {
    @JvmField
    var code: Int? = null
    @JvmField
    var message: String? = null
    val result: UserInfo? = null

    /** sex 0 = female, 1 = male; birthday yyyy-MM-dd; filepath is the answer to an avatar upload. */
    class UserInfo {
        var uid: Long = 0
        var nickname: String? = null
        var avatar: String? = null
        var birthday: String? = null
        /**
         * Nullable, so an unset sex differs from 0, which means female.
         */
        var sex: Int? = null
        var filepath: String? = null
    }
}
