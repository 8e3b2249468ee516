package com.zalratec.hailiangxs.bean

/**
 * Download progress of the upgrade package, 0..100.
 */
class UpgradeDownloadEvent(val progress: Int)
