package com.zalratec.hailiangxs.bean

/**
 * A listen-to-book command for the reader: type 0 pause, 1 exit, 2 speed changed, 3 voice
 * changed, 4 timer set to num minutes, 5 resume, 100 start speaking, 101 speak chapter num.
 */
class SpeakEvent(val type: Int, val num: Int = 0)
