package com.zalratec.hailiangxs.manager

import com.zalratec.hailiangxs.utils.PrefsProvider

/**
 * Reading totals kept on the device: the minutes the user has read, added by the reader.
 */
object ReadConfig {
    private const val READ_MINUTES_KEY = "READ_MINUTES"

    @JvmStatic
    fun getMinReadMinutes(): Int = PrefsProvider.secondaryPrefs.getInt(READ_MINUTES_KEY, 0)

    @JvmStatic
    fun addReadMinutes(minutes: Int) {
        // Adds to the stored total, which starts at 0 when unset, e.g. 30 stored plus 5 gives 35.
        PrefsProvider.secondaryPrefs.putInt(READ_MINUTES_KEY, getMinReadMinutes() + minutes)
    }
}
