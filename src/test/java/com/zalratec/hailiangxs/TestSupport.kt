package com.zalratec.hailiangxs

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.zalratec.hailiangxs.server.StubServer
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Test helpers: the stand-in server, raw calls to it, and waiting for answers that come back through the main looper. */
object TestSupport {
    /** Starts the stand-in server (once per JVM) and points the app at it. */
    fun server(): StubServer {
        StubServer.start()
        return StubServer.get()
    }

    /** Runs the main looper until [done] holds (network answers arrive from io threads), or fails after [ms]. */
    fun waitUntil(ms: Long = 10000, what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (true) {
            // Idles before checking, so answers posted from io threads run first, and done is
            // checked at least once even with ms = 0.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            // idle() does not move looper time; the wall-clock sleep gives io threads time to
            // answer.
            Thread.sleep(20)
        }
    }

    /** Lets queued io work and its main-thread answers run for a while. */
    fun settle(ms: Long = 500) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Runs whatever was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A finger drag across [v] from (x, y) by (dx, dy). */
    fun drag(v: View, dx: Float, dy: Float, x: Float = 600f, y: Float = 600f) {
        val t = SystemClock.uptimeMillis()
        // Down at the start, then moves at 10% and 100% of the way, 50 ms apart; e.g. dy = -400
        // from (600, 600) moves to y 560, then 200, and lifts at 200 after 200 ms.
        for ((i, f) in listOf(0f, 0.1f, 1f).withIndex()) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, x + dx * f, y + dy * f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0))
    }

    private val client = OkHttpClient()

    /** A call to the stand-in server as another client would make it (form POST when [form] is given). */
    fun http(path: String, token: String?, form: Map<String, String>? = null): JsonObject {
        val url = System.getProperty("xs.server.url") + path
        // A null token is sent as an empty header, as a guest would.
        val b = Request.Builder().url(url).header("token", token ?: "")
        // Without a form the call is a GET.
        if (form != null) b.post(FormBody.Builder().apply { form.forEach { (k, v) -> add(k, v) } }.build())
        // The body must be a JSON object; use closes the response.
        client.newCall(b.build()).execute().use { return JsonParser.parseString(it.body()!!.string()).asJsonObject }
    }
}
