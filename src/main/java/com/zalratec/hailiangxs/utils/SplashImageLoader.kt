/*
 * Caches images from urls as files in the app cache's splash folder. preload downloads on a single
 * background thread, one url at a time, and skips urls already on disk. getCachePath only checks
 * for the file, so it returns "" until a preload has finished.
 */
package com.zalratec.hailiangxs.utils

import com.zalratec.hailiangxs.XsApp
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.concurrent.Executors

/**
 * Keeps downloaded copies of images (splash, share image) on disk: preload fetches one in the
 * background, getCachePath gives the local file path ("" while it is not there).
 */
class SplashImageLoader private constructor() {

    companion object {
        private val loader = SplashImageLoader()

        @JvmStatic
        fun getInstance(): SplashImageLoader = loader
    }

    private val client = OkHttpClient()
    private val executor = Executors.newSingleThreadExecutor()

    private fun cacheFile(url: String): File {
        val dir = File(XsApp.getInstance().cacheDir, "splash")
        dir.mkdirs()
        // File names come from the url's hashCode in hex and the url's length: hashCode 255 and 40
        // characters give ff_40.
        return File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length)
    }

    fun preload(url: String?) {
        if (url.isNullOrEmpty()) return
        executor.execute {
            val file = cacheFile(url)
            if (file.exists()) return@execute
            try {
                client.newCall(Request.Builder().url(url).build()).execute().use { resp ->
                    val body = resp.body() ?: return@use
                    if (!resp.isSuccessful) return@use
                    // Writing to a .part file and renaming it when done keeps getCachePath from
                    // seeing a half-written image.
                    val tmp = File(file.path + ".part")
                    tmp.outputStream().use { out -> body.byteStream().copyTo(out) }
                    tmp.renameTo(file)
                }
            } catch (e: Exception) {
                LogUtils.e("preload failed: $url $e")
            }
        }
    }

    fun getCachePath(url: String?): String {
        if (url.isNullOrEmpty()) return ""
        val file = cacheFile(url)
        return if (file.exists()) file.absolutePath else ""
    }
}
