package com.zalratec.hailiangxs.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.zalratec.hailiangxs.XsApp

/**
 * The book "password" code ("…#bookId#text#…") arrives as text the user copied to the clipboard;
 * get reads it, set replaces it (set("") clears it after use).
 */
object PasswordCodeStore {

    private fun clipboard(): ClipboardManager? =
        XsApp.getInstance()?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?

    @JvmStatic
    fun get(): String? {
        // No clipboard service, or no clip, gives null.
        val clip = clipboard()?.primaryClip ?: return null
        if (clip.itemCount == 0) return null
        // Only the first item is read. coerceToText also turns a uri or intent item into text.
        return clip.getItemAt(0).coerceToText(XsApp.getInstance())?.toString()
    }

    @JvmStatic
    fun set(code: String) {
        clipboard()?.setPrimaryClip(ClipData.newPlainText("code", code))
    }
}
