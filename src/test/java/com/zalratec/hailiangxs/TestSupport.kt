package com.zalratec.hailiangxs

import android.os.Looper
import com.zalratec.hailiangxs.server.StubServer
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Test helpers: the stand-in server, and waiting for answers that come back through the main looper. */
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
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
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
        shadowOf(Looper.getMainLooper()).idle()
    }
}
