package com.zalratec.hailiangxs.bean

class SignResp {
    @JvmField
    var code: Int? = null
    @JvmField
    var message: String? = null
    val result: SignBean? = null

    /** is_sign 0 = not signed today, 1 = signed, else make-up; coin = the reward. */
    class SignBean {
        @JvmField
        var is_sign: Int = 0
        /**
         * coin starts at 0 and stays 0 if the answer omits it.
         */
        var coin: Int = 0

        fun is_sign(): Int = is_sign
    }
}
