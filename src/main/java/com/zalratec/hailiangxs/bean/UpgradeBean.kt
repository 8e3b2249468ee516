package com.zalratec.hailiangxs.bean

/**
 * A newer version: force_upgrade "1" = must upgrade; text = what is new; url = the package.
 */
class UpgradeBean {
    var version_code: Int = 0
    /**
     * This is a string, so compare it with "1", not with the number 1.
     */
    var force_upgrade: String? = null
    var text: String? = null
    var url: String? = null
}
