package com.zalratec.hailiangxs.bean

/**
 * Reader state for the listen page: type 1 scroll to chapter num, 2 chapter loaded, 3 playing,
 * 4 paused.
 */
class ReadEvent(val type: Int, val num: Int = 0)
