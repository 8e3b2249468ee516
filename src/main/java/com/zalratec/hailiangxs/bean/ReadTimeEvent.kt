package com.zalratec.hailiangxs.bean

/**
 * Today's reading time, in minutes.
 */
class ReadTimeEvent(val todayTime: Int)
