package com.zalratec.hailiangxs.utils.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.widget.ImageView
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.WeakHashMap
import java.util.concurrent.Executors

/**
 * Puts images into ImageViews. http(s) urls and local file paths are fetched and decoded off the
 * main thread (OkHttp), kept in a memory cache and set on the main thread, unless the view was
 * given another image meanwhile. Resource images (the gif mipmaps too) are set as still images.
 * Avatars and head images come out as circles, loadRoundImage rounds the corners (radius in dp).
 */
object ImageLoader {

    val instance: ImageLoader
        get() = this

    private var appContext: Context? = null
    private val client by lazy { OkHttpClient() }
    /**
     * Up to three loads run at once.
     */
    private val executor = Executors.newFixedThreadPool(3)
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the key each view last asked for. The view keys are weak. WeakHashMap is not
     * thread-safe, so every access is synchronized.
     */
    private val requests = WeakHashMap<ImageView, String>()
    /**
     * 16 MiB by byte count, shared by raw bitmaps (keyed by url) and shaped ones (keyed
     * "shape|url").
     */
    private val cache = object : LruCache<String, Bitmap>(16 * 1024 * 1024) {
        override fun sizeOf(key: String, value: Bitmap) = value.byteCount
    }

    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext
    }

    @JvmStatic
    fun load(view: ImageView?, url: String?) = into(view, url, 0f)

    @JvmStatic
    fun load(view: ImageView?, resId: Int) {
        if (view == null) return
        // Removing the request stops a pending load from replacing the resource image.
        synchronized(requests) { requests.remove(view) }
        view.setImageResource(resId)
    }

    @JvmStatic
    fun loadImage(view: ImageView?, url: String?) = into(view, url, 0f)

    @JvmStatic
    fun loadAvatar(view: ImageView?, url: String?) = into(view, url, -1f)

    @JvmStatic
    fun loadHeadImage(view: ImageView?, url: String?) = into(view, url, -1f)

    @JvmStatic
    fun loadRoundImage(view: ImageView?, url: String?, radiusDp: Int) {
        val density = view?.resources?.displayMetrics?.density ?: 1f
        into(view, url, radiusDp * density)
    }

    /** The gif shows as its still image. */
    @JvmStatic
    fun loadGif(view: ImageView?, resId: Int) = load(view, resId)

    /** Resource image; the loop count of an animated resource does not apply to a still image. */
    @JvmStatic
    fun loadView(view: ImageView?, resId: Int, loopCount: Int) = load(view, resId)

    /** Blocking: fetches and decodes on the calling thread; null when it fails. */
    @JvmStatic
    fun loadBitmap(url: String?): Bitmap? {
        if (url.isNullOrEmpty()) return null
        // Raw bitmaps are keyed by the bare url. Shaped ones carry the shape prefix, so the two
        // never clash.
        cache.get(url)?.let { return it }
        val bitmap = fetch(url) ?: return null
        cache.put(url, bitmap)
        return bitmap
    }

    /** shape: 0 plain, -1 circle, > 0 corner radius in px. */
    private fun into(view: ImageView?, url: String?, shape: Float) {
        if (view == null) return
        if (url.isNullOrEmpty()) {
            // An empty url drops any pending load; the view keeps what it shows.
            synchronized(requests) { requests.remove(view) }
            return
        }
        // A circle gives "-1.0|url"; 8 dp at density 3 gives "24.0|url".
        val key = "$shape|$url"
        val cached = cache.get(key)
        if (cached != null) {
            synchronized(requests) { requests.remove(view) }
            view.setImageBitmap(cached)
            return
        }
        // Registered before the load starts, so a later call for this view replaces the key and
        // this result is not set.
        synchronized(requests) { requests[view] = key }
        executor.execute {
            // loadBitmap blocks here on a pool thread.
            val source = loadBitmap(url)
            val shaped = source?.let { shape(it, shape) }
            // Cached even when the view no longer wants it.
            if (shaped != null) cache.put(key, shaped)
            mainHandler.post {
                val current = synchronized(requests) { requests[view] }
                // Only the view's latest request is applied. A failed load leaves the view as it
                // is.
                if (current == key) {
                    synchronized(requests) { requests.remove(view) }
                    if (shaped != null) view.setImageBitmap(shaped)
                }
            }
        }
    }

    private fun fetch(url: String): Bitmap? {
        return try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                client.newCall(Request.Builder().url(url).build()).execute().use { resp ->
                    val body = resp.body()
                    if (!resp.isSuccessful || body == null) null
                    else body.bytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
                }
            } else {
                val path = url.removePrefix("file://")
                if (File(path).exists()) BitmapFactory.decodeFile(path) else null
            }
        } catch (e: Exception) {
            // Any error, network or decode, gives null.
            null
        }
    }

    private fun shape(src: Bitmap, shape: Float): Bitmap {
        // Shape 0 returns the source itself, so the raw and plain entries share one bitmap.
        if (shape == 0f) return src
        // Circle: a square of the shorter side. For 300×200 the canvas is 200×200 and the shader
        // moves -50 px in x to centre it.
        val size = minOf(src.width, src.height)
        val w = if (shape < 0) size else src.width
        val h = if (shape < 0) size else src.height
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val shader = BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        if (shape < 0) {
            val m = android.graphics.Matrix()
            m.setTranslate(-(src.width - size) / 2f, -(src.height - size) / 2f)
            shader.setLocalMatrix(m)
        }
        paint.shader = shader
        val canvas = Canvas(out)
        if (shape < 0) {
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
        } else {
            // Rounded corners keep the full size; the radius is in px.
            canvas.drawRoundRect(RectF(0f, 0f, w.toFloat(), h.toFloat()), shape, shape, paint)
        }
        return out
    }
}
