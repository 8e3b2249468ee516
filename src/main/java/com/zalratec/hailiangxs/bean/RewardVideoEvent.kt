package com.zalratec.hailiangxs.bean

/**
 * startOrEnd is true when an ad-free period begins (reward video watched), false when it ends.
 */
class RewardVideoEvent(val startOrEnd: Boolean)
