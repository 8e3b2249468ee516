package com.zalratec.hailiangxs.bean

/**
 * flag 1 shows the new-feedback-reply marker; any other value hides it.
 */
class FeedBackFlagEvent(val flag: Int)
