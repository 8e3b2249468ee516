package com.zalratec.hailiangxs.bean

/**
 * One book comment. is_agree is 1 when the current user liked it, 0 when not; star is 0..5.
 */
class Comment {
    var id: Int? = null
    var avatar: String? = null
    var nickname: String? = null
    var user_id: Int? = null
    var content: String? = null
    var create_at: String? = null
    var agree_num: Int? = null
    /**
     * Boxed, so an absent value is null: compare it with 1 rather than unboxing.
     */
    var is_agree: Int? = null
    var star: Int? = null
    var sub: List<SubComment>? = null
}
