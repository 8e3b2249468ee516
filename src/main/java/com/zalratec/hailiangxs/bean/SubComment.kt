package com.zalratec.hailiangxs.bean

/**
 * A reply under a comment; be_nickname is the replied-to user, empty for a reply to the comment.
 */
class SubComment {
    var nickname: String? = null
    var be_nickname: String? = null
    var content: String? = null
    /**
     * Nullable Int, so an absent id stays null rather than becoming 0.
     */
    var user_id: Int? = null
}
