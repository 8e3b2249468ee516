package com.zalratec.hailiangxs.manager

/**
 * The key changes with login and logout, so one account's settings are not read for another.
 */
object UserSession {
    /** Prefix that keeps per-account settings apart: the user id when logged in, else "guest". */
    fun getUserKey(): String = if (UserManager.isLogin()) UserManager.getUid().toString() else "guest"
}
