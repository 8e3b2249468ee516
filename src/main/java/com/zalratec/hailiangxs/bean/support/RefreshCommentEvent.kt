package com.zalratec.hailiangxs.bean.support

/**
 * The comments of this book changed; screens showing them reload.
 */
class RefreshCommentEvent(val bookId: Int)
