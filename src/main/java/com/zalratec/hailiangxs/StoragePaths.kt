/*
 * Builds fixed storage paths once, on first access, from the FileUtils base directories plus
 * "/xdata"; subdirectory paths end with "/", so a file name can be appended directly.
 */
package com.zalratec.hailiangxs

import com.zalratec.hailiangxs.utils.FileUtils

/**
 * 存储路径工具
 * 自己特有的文件夹
 */
object StoragePaths {
    @JvmField
    val baseDir: String = FileUtils.getBaseDir(XsApp.getInstance()) + "/xdata"

    @JvmField
    val dataDir: String = baseDir + "/data/"
    @JvmField
    val bookDir: String = baseDir + "/book/"
    @JvmField
    val fontDir: String = baseDir + "/font/"
    @JvmField
    val ttsDir: String = baseDir + "/baiduTTS/"
    @JvmField
    val apkDir: String = baseDir + "/apk/"
    @JvmField
    val backupBaseDir: String = FileUtils.getBackupBaseDir(XsApp.getInstance()) + "/xdata"
}
