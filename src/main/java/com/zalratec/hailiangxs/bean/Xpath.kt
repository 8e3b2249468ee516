package com.zalratec.hailiangxs.bean

/**
 * One alternative source site for a chapter.
 */
class Xpath {
    var name: String? = null
    /**
     * url may be null, so check it before loading the source site.
     */
    var url: String? = null
}
