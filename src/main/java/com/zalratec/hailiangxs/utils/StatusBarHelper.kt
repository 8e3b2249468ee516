/*
 * Sets up an activity's window so its content draws behind the status bar, then hands control back
 * through a callback.
 */
package com.zalratec.hailiangxs.utils

import android.app.Activity
import android.graphics.Color
import android.view.View

object StatusBarHelper {

    /** Transparent status bar with dark icons over the page, then runs onApplied. */
    @JvmStatic
    fun applyStatusBar(activity: Activity, onApplied: () -> Unit) {
        val window = activity.window
        window.statusBarColor = Color.TRANSPARENT
        val decor = window.decorView
        // The flags are added to those already set; LAYOUT_STABLE keeps the insets steady as the
        // bars show or hide.
        decor.systemUiVisibility = decor.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        onApplied()
    }
}
