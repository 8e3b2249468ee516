package com.zalratec.hailiangxs.bean.support

/**
 * isNight is true when night mode was turned on.
 */
class NightModelEvent(val isNight: Boolean)
