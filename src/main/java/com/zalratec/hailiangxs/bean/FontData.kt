package com.zalratec.hailiangxs.bean

import java.io.Serializable

/**
 * A reader font: shown name, key (type) and download url (null = built in).
 */
data class FontData(val name: String, val type: String, val url: String? = null) : Serializable
