/*
 * Downloads an upgrade package from a URL in a background service and opens the system installer
 * on it. onStartCommand stores the URL and calls download() unless a download is already running.
 * The copy runs on the IO thread, posts UpgradeDownloadEvent progress through ClickTracker, and
 * skips the transfer when the local file already has the server's length. The subscriber, on the
 * main thread, either launches an ACTION_VIEW intent for the package or posts UpgradeFailEvent. It
 * then clears isRunning so the next start request can download again.
 */
package com.zalratec.hailiangxs.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.support.v4.content.FileProvider
import android.text.TextUtils
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.UpgradeDownloadEvent
import com.zalratec.hailiangxs.bean.UpgradeFailEvent
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.manager.ClickTracker
import com.zalratec.hailiangxs.utils.FileUtils
import com.zalratec.hailiangxs.utils.ToastUtils
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * 升级下载
 */
class UpgradeService : Service() {

    /**
     * Read by the IO-thread map when it runs. It is assigned on every start request, including
     * those turned away because a download is running.
     */
    private var url: String? = null

    /**
     * Allows only one upgrade download at a time; it is cleared in onFinish.
     */
    private var isRunning: Boolean = false

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val result = super.onStartCommand(intent, flags, startId)
        url = intent?.getStringExtra(URL)
        // A missing or empty URL is ignored, with no toast and no download.
        if (!TextUtils.isEmpty(url)) {
            if (isRunning) {
                ToastUtils.show("正在下载中...")
            } else {
                download()
            }
        }
        return result
    }

    private fun download() {
        ToastUtils.show("开始下载...")
        isRunning = true
        Observable.just(null)
                .observeOn(Schedulers.io())
                .map {
                    // The target path depends on url. Its current length is 0 when the file does
                    // not exist yet.
                    val apkFile = FileUtils.getApkFile(url)
                    val length = apkFile.length()
                    // The request is made even when the file is complete, because its content
                    // length is the value compared against.
                    val responseBody = BookApi.getInstance().downloadFile(url)
                    val total = responseBody.contentLength()
                    // 已有完整的安装包(长度与服务器的相同)时直接使用
                    if (length != total) {
                        var download: Long = 0
                        var inputStream: InputStream? = null
                        var outputStream: OutputStream? = null
                        try {
                            val buffer = ByteArray(4096)
                            inputStream = responseBody.byteStream()
                            // FileOutputStream truncates the existing file, so a 3 MB partial
                            // package facing a 5 MB response is rewritten from the first byte
                            // rather than resumed.
                            outputStream = FileOutputStream(apkFile)
                            while (true) {
                                val read = inputStream.read(buffer)
                                if (read == -1) {
                                    break
                                }
                                outputStream.write(buffer, 0, read)
                                download += read.toLong()
                                // Uses Long arithmetic, so 2048 of 8192 bytes posts 25. An unknown
                                // length posts 0 for every chunk.
                                val progress = if (total > 0) (100 * download / total).toInt() else 0
                                ClickTracker.post(UpgradeDownloadEvent(progress))
                            }
                            outputStream.flush()
                        } catch (e: Exception) {
                            apkFile.delete() // no partial package is kept
                            return@map null
                        } finally {
                            // A close failure replaces the result with null, which onSuccess turns
                            // into UpgradeFailEvent.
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
                    } else {
                        // When the lengths match, the body is closed unread and the existing file
                        // is handed to the installer.
                        responseBody.close()
                    }
                    return@map apkFile.absolutePath
                }.observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ResponseSubscriber<String>() {
                    override fun onSuccess(data: String?) {
                        if (data != null) {
                            val intent = Intent(Intent.ACTION_VIEW)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                                // NEW_TASK is needed because the activity is started from a
                                // Service context.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                val uri = FileProvider.getUriForFile(XsApp.getInstance(), "com.xiaoshuo.yuntengxs.fileprovider", File(data))
                                intent.setDataAndType(uri, "application/vnd.android.package-archive")
                            } else {
                                intent.setDataAndType(Uri.fromFile(File(data)), "application/vnd.android.package-archive")
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            startActivity(intent)
                        } else {
                            ClickTracker.post(UpgradeFailEvent()) // the package could not be written
                        }
                    }

                    override fun onFail(message: String?) {
                        ClickTracker.post(UpgradeFailEvent())
                    }

                    // Lets onStartCommand start downloads again. Nothing is queued, so requests
                    // rejected while busy are not retried.
                    override fun onFinish(success: Boolean, data: String?, e: Throwable?) {
                        isRunning = false
                    }

                })
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    companion object Factory {

        private val URL = "URL"

        /**
         * Lets callers write UpgradeService(context, url). A null url reaches onStartCommand and
         * is ignored there.
         */
        operator fun invoke(context: Context, url: String?) {
            val intent = Intent(context, UpgradeService::class.java).apply {
                putExtra(URL, url)
            }
            context.startService(intent)
        }
    }

}
