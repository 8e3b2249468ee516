package com.zalratec.hailiangxs.page.main.shujia

/** Keys of the rate-the-app prompt in the default SPUtils store (written by PraiseDialog). */
object SpKeys {
    /** true once the user was sent to the store to rate the app. */
    val dialogShownKey: String get() = PraiseDialog.USER_PRAISE

    /** When the prompt was last put off (ms). */
    val dialogTimeKey: String get() = PraiseDialog.RECORD_WEEK
}
