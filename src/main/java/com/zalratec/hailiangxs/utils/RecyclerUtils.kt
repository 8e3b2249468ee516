package com.zalratec.hailiangxs.utils

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

object RecyclerUtils {

    /** A vertical list layout when none is set yet; fixed size, as lists here don't resize with their items. */
    @JvmStatic
    fun applyDefaults(rv: RecyclerView?) {
        if (rv == null) return
        if (rv.layoutManager == null) {
            rv.layoutManager = LinearLayoutManager(rv.context)
        }
        // Fixed size is set even when a layout manager was already there.
        rv.setHasFixedSize(true)
    }
}
