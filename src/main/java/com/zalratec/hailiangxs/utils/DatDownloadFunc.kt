/*
 * Acts as an Rx mapping step that streams a remote archive into the local dat file, unpacks it
 * into the TTS directory and then removes the archive. Only the download call can throw out of it.
 */
package com.zalratec.hailiangxs.utils

import com.zalratec.hailiangxs.StoragePaths
import com.zalratec.hailiangxs.api.BookApi
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import rx.functions.Func1

/**
 * Downloads the offline TTS data archive, unpacks it and deletes the archive.
 * Returns the result of deleting the archive, or Unit when the download failed.
 */
class DatDownloadFunc : Func1<Void?, Any> {
    companion object {
        val instance = DatDownloadFunc()
    }

    override fun call(v: Void?): Any {
        LogUtils.info(BDSpeakUtil.TAG, "开始下载文件")
        // This call sits outside the try, so its failure reaches the caller instead of being
        // swallowed.
        val responseBody = BookApi.getInstance().downloadFile("https://cdn.example/fonts/OfflineTTSDatFiles.tar.gz")
        val datFile: File = FileUtils.getDatFile()
        // These are nullable and declared before the try so that finally can close whichever
        // stream was opened.
        var input: InputStream? = null
        var output: FileOutputStream? = null
        return try {
            input = responseBody.byteStream()
            output = FileOutputStream(datFile)
            val buffer = ByteArray(4096)
            var len: Int
            // Only len bytes are written each pass, so a short final read, such as 1000 of 4096,
            // adds no padding.
            while (input.read(buffer).also { len = it } != -1) {
                output.write(buffer, 0, len)
            }
            output.flush()
            LogUtils.info(BDSpeakUtil.TAG, "下载文件完成，开始解压")
            // Any exception here skips the delete and leaves the archive on disk.
            FileUtils.extractArchive(datFile.absolutePath, StoragePaths.ttsDir)
            LogUtils.info(BDSpeakUtil.TAG, "解压完成，删除压缩文件")
            datFile.delete()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Each close has its own try, so a failing input close still lets output close.
            try {
                input?.close()
            } catch (e: Exception) {
            }
            try {
                output?.close()
            } catch (e: Exception) {
            }
        }
    }
}
