/*
 * Downloads fonts one at a time in a background service. Each start request that carries a
 * FontData adds it to mQueue. download() takes the head entry and copies the response body to a
 * temp file on the IO thread, reporting percentages through ClickTracker. It then renames the file
 * onto the font's destination. mQueue and isRunning are touched only on the main thread, because
 * onStartCommand runs there and the subscriber callbacks are moved there; when a download
 * finishes, its entry is removed and download() is called again for the next one.
 */
package com.zalratec.hailiangxs.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.FontData
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.manager.ClickTracker
import com.zalratec.hailiangxs.utils.FileUtils
import com.zalratec.hailiangxs.utils.ToastUtils
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * 字体下载
 */
class DownloadFontService : Service() {

    /**
     * Pending fonts, head first. The head stays in the list while it downloads and is removed only
     * in onFinish, so a repeat request for it is reported as already queued.
     */
    private val mQueue: MutableList<FontData> = ArrayList()

    /**
     * Keeps a second download from starting while one is in flight. It is set in download() and
     * cleared in onFinish.
     */
    private var isRunning: Boolean = false

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            val fontData = it.getSerializableExtra(FONT_DATA)
            // An intent without the extra ends here and does not start the queue. An extra of
            // another type still reaches download().
            if (fontData == null) {
                return@let
            }
            if (fontData is FontData) {
                // Duplicates are found with FontData equality, so the same font is not queued
                // twice.
                if (mQueue.contains(fontData)) {
                    ToastUtils.show("已经在下载队列")
                } else {
                    mQueue.add(fontData)
                }
            }
            download()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    private fun download() {
        if (isRunning) {
            return
        }
        // Returns when busy or when nothing is queued. Otherwise it handles exactly one entry and
        // relies on onFinish to call back for the rest.
        if (mQueue.size == 0) {
            return
        }
        // 取出同一个对象
        val fontData = mQueue[0]
        // Set before subscribing, so a start request that arrives meanwhile only queues its font.
        isRunning = true
        // The null item only triggers the chain; the map after observeOn runs on the IO thread.
        Observable.just(null)
                .observeOn(Schedulers.io())
                .map {
                    // Bytes go to a temporary file first, so the existing font file is replaced
                    // only after the whole body has been read.
                    val file = FileUtils.getTempFile()
                    val responseBody = BookApi.getInstance().downloadFile(fontData.url)
                    val total = responseBody.contentLength()
                    var inputStream: InputStream? = null
                    var outputStream: OutputStream? = null
                    try {
                        val buffer = ByteArray(4096)
                        var download: Long = 0
                        inputStream = responseBody.byteStream()
                        outputStream = FileOutputStream(file)
                        while (true) {
                            val read = inputStream.read(buffer)
                            if (read == -1) {
                                break
                            }
                            outputStream.write(buffer, 0, read)
                            download += read.toLong()
                            // The product is computed as a Long before dividing, so 4096 of 8192
                            // bytes gives 50. An unknown length of zero or -1 reports 0
                            // throughout.
                            val progress = if (total > 0) (100 * download / total).toInt() else 0
                            ClickTracker.reportProgress(fontData.type, progress)
                        }
                        outputStream.flush()
                        val dstFile = FileUtils.getFontFile(fontData.type)
                        // Any old font at the destination is deleted so the temp file can be
                        // renamed onto it. A null destination yields a null result.
                        dstFile?.delete()
                        if (dstFile != null) {
                            file.renameTo(dstFile)
                        }
                        return@map dstFile?.absolutePath
                    } catch (e: Exception) {
                        file.delete()
                        return@map null
                    } finally {
                        // A failing close overrides the earlier result with null, so onSuccess
                        // reports the download as failed.
                        try {
                            inputStream?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                            return@map null
                        }

                        try {
                            outputStream?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                            return@map null
                        }
                    }
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ResponseSubscriber<String>() {
                    override fun onSuccess(data: String?) {
                        if (data == null) ToastUtils.show("下载失败") // the font could not be written
                    }

                    override fun onFail(message: String?) {
                        ToastUtils.show("下载失败")
                    }

                    // Frees the slot and pulls the next font, which chains the queue one download
                    // after another.
                    override fun onFinish(success: Boolean, data: String?, e: Throwable?) {
                        mQueue.remove(fontData)
                        isRunning = false
                        download()
                    }

                })
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    companion object {

        private val FONT_DATA = "FONT_DATA"

        /**
         * Lets callers write DownloadFontService(context, data) to enqueue a font.
         */
        operator fun invoke(context: Context, data: FontData) {
            val intent = Intent(context, DownloadFontService::class.java).apply {
                putExtra(FONT_DATA, data)
            }
            context.startService(intent)
        }

    }

}
