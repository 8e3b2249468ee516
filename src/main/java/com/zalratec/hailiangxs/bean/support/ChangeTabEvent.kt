package com.zalratec.hailiangxs.bean.support

/**
 * Asks the main screen to switch tab (1 from a push or web page, 2 from history "go read").
 */
class ChangeTabEvent(val tab: Int)
