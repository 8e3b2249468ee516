package com.zalratec.hailiangxs.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {

    /** Formats a timestamp given in seconds or in milliseconds (values below 10^11 are seconds). */
    @JvmStatic
    fun formatTimestamp(time: Long?, pattern: String): String {
        // null gives "".
        if (time == null) return ""
        // 1700000000 is below 10^11, so it is taken as seconds and becomes 1700000000000 ms.
        val ms = if (time < 100_000_000_000L) time * 1000 else time
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(ms))
    }
}
