package com.zalratec.hailiangxs.bean

/**
 * A page-turn mode as listed on the flip-mode page.
 */
data class FIlpModeBean(val name: String, val mode: Int)
