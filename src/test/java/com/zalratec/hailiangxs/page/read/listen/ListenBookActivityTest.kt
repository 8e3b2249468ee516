/*
 * Opens the reader on a book, taps its listen button and drives ListenBookActivity through
 * Robolectric's TextToSpeech shadow. openListen saves the engine's progress listener and then
 * detaches it from the engine, so a chapter ends only when a test calls progress.onDone; it also
 * reports a successful init itself. Expected speech is chapter content fetched over OkHttp from
 * the URL in the xs.server.url property. Activities built through start are recorded in
 * controllers and torn down newest first.
 */
package com.zalratec.hailiangxs.page.read.listen

import android.app.Activity
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.StoragePaths
import com.zalratec.hailiangxs.TestSupport
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.bean.ChapterResp
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.page.read.ReadActivity
import com.zalratec.hailiangxs.utils.FileUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Listening, opened from the reader. Robolectric's engine ends every utterance at once, so the
 * test holds the engine's progress listener and reports a chapter's end itself.
 */
@RunWith(RobolectricTestRunner::class)
class ListenBookActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val controllers = mutableListOf<ActivityController<*>>()
    /**
     * The reader under the listen screen; listening moves its current chapter along.
     */
    private lateinit var reader: ReadActivity
    private lateinit var listen: ListenBookActivity
    /**
     * Shadow of the engine the listen screen created; it records spoken text and whether the
     * engine was stopped or shut down.
     */
    private lateinit var engine: ShadowTextToSpeech
    /**
     * The app's own listener, saved before it is detached so tests can end an utterance when they
     * choose.
     */
    private lateinit var progress: UtteranceProgressListener

    @Before fun setUp() {
        // The server object is not kept; chapter text is read over HTTP instead.
        TestSupport.server()
    }

    @After fun tearDown() {
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    private fun text(bookId: Int, index: Int): String {
        // The base URL is read from xs.server.url on each call, and result and content are
        // unwrapped with !!, so a missing chapter fails here.
        val body = OkHttpClient().newCall(Request.Builder()
                .url(System.getProperty("xs.server.url") + "/api/book/chapter?book_id=$bookId&index=$index").build()).execute().body()!!.string()
        return Gson().fromJson(body, ChapterResp::class.java).result!!.content!!
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T : Activity> start(cls: Class<T>): T {
        val c = Robolectric.buildActivity(cls, shadowOf(app).nextStartedActivity).setup()
        controllers += c
        return c.get()
    }

    private fun click(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        idle()
    }

    /** The reader opens the book at chapter 1, its 听书 button opens the listen screen, the engine comes up. */
    private fun openListen(bookId: Int) {
        ReadActivity.start2(app, Books.Book().apply { book_id = bookId; book_name = "书$bookId" }, "10004")
        reader = start(ReadActivity::class.java)
        TestSupport.waitUntil(what = "chapter") { reader.chapterText.isNotEmpty() }
        click(reader, R.id.tv_read_listen)
        listen = start(ListenBookActivity::class.java)
        // Read right after the listen screen starts, so the last instance is the one it built.
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        engine = shadowOf(tts)
        progress = engine.utteranceProgressListener
        // Without this, the shadow's immediate completion of each utterance would advance chapters
        // on its own.
        tts.setOnUtteranceProgressListener(null)
        // Reports a successful init by hand; after it the screen speaks chapter 1, which the tests
        // check.
        engine.onInitListener.onInit(TextToSpeech.SUCCESS)
        idle()
    }

    /** The chapter the list marks as playing (1-based). */
    private fun marked(): Int {
        val rv = listen.findViewById<RecyclerView>(R.id.rvCatalog)
        // Position of the first attached row whose ivListen is visible, plus one. It assumes the
        // list starts at chapter 1 and the marked row is on screen, and throws if no row is
        // marked.
        return (0 until rv.childCount).first { rv.getChildAt(it).findViewById<View>(R.id.ivListen).visibility == View.VISIBLE } + 1
    }

    /**
     * The resource id the play button's current drawable was created from.
     */
    private fun playIcon() = shadowOf(listen.findViewById<ImageView>(R.id.ivPlay).drawable).createdFromResId

    @Test fun playsChaptersInTurnToTheEnd() {
        openListen(11)
        assertEquals("书11", listen.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(text(11, 1), engine.lastSpokenText)
        assertEquals(1, marked())

        click(listen, R.id.ivPlayNext)
        TestSupport.waitUntil(what = "chapter 2 spoken") { engine.lastSpokenText == text(11, 2) }
        assertEquals(2, marked())
        // Moving to the next chapter while listening also moves the reader.
        assertEquals(2, reader.currentChapter)

        // The end of chapter 2 goes on to chapter 3; the end of the book pauses.
        progress.onDone("chapter-2-0")
        TestSupport.waitUntil(what = "chapter 3 spoken") { engine.lastSpokenText == text(11, 3) }
        click(listen, R.id.ivPlayNext)
        assertEquals("没有下一章", ShadowToast.getTextOfLatestToast())
        progress.onDone("chapter-3-0")
        idle()
        // After the last chapter ends, the engine is stopped and the button shows play again.
        assertTrue(engine.isStopped)
        assertEquals(R.drawable.ic_play, playIcon())

        listen.findViewById<RecyclerView>(R.id.rvCatalog).getChildAt(0).performClick()
        TestSupport.waitUntil(what = "chapter 1 spoken") { engine.lastSpokenText == text(11, 1) && marked() == 1 }
        click(listen, R.id.ivPlayPrevious)
        assertEquals("没有上一章", ShadowToast.getTextOfLatestToast())

        click(listen, R.id.tvExit)
        assertTrue(listen.isFinishing)
        assertTrue(engine.isShutdown)
    }

    /**
     * While speaking, the button shows ic_play_pause with 暂停; a press stops the engine and shows
     * ic_play with 播放, and another press switches back.
     */
    @Test fun playButtonSaysAndShowsWhetherItPlays() {
        openListen(12)
        val word = listen.findViewById<TextView>(R.id.tvPlay)
        assertEquals(listOf(R.drawable.ic_play_pause, "暂停"), listOf(playIcon(), word.text.toString()))
        click(listen, R.id.ivPlay)
        assertTrue(engine.isStopped)
        assertEquals(listOf(R.drawable.ic_play, "播放"), listOf(playIcon(), word.text.toString()))
        click(listen, R.id.ivPlay)
        assertEquals(listOf(R.drawable.ic_play_pause, "暂停"), listOf(playIcon(), word.text.toString()))
    }

    /**
     * Opening the timer dialog stops speech, and choosing 15 minutes speaks chapter 1 again, so it
     * appears twice in spokenTextList while the clock starts at 14 : 59. Sixteen minutes later the
     * label reads 定时关闭 again and playback is stopped.
     */
    @Test fun sleepTimerStopsTheSpeech() {
        openListen(12)
        click(listen, R.id.llTimer)
        assertTrue(engine.isStopped)
        val dialog = ShadowDialog.getLatestDialog() as TimerCloseDialog
        dialog.findViewById<View>(R.id.tv15).performClick()
        idle()
        assertEquals(listOf(text(12, 1), text(12, 1)), engine.spokenTextList)
        assertEquals("14 : 59", listen.findViewById<TextView>(R.id.tvClock).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16))
        assertEquals("定时关闭", listen.findViewById<TextView>(R.id.tvClock).text.toString())
        assertTrue(engine.isStopped)
        assertEquals(R.drawable.ic_play, playIcon())
    }

    @Test fun speedStaysWithinItsLimitsAndVoiceIsStored() {
        openListen(1)
        click(listen, R.id.llSetting)
        val dialog = ShadowDialog.getLatestDialog() as ListenSettingsDialog
        val spoken = engine.spokenTextList.size
        // Each press that changes the speed speaks again, so six presses add five utterances; the
        // sixth press, at the top speed of 10, only shows a toast.
        repeat(6) { dialog.findViewById<View>(R.id.ll_speed_up).performClick() }
        assertEquals(10, CachePrefs.getBdSpeakSpeed())
        assertEquals("已经到了最快速度了！", ShadowToast.getTextOfLatestToast())
        assertEquals(spoken + 5, engine.spokenTextList.size)
        // Ten presses down end at 1 with the slowest-speed toast.
        repeat(10) { dialog.findViewById<View>(R.id.ll_speed_down).performClick() }
        assertEquals(1, CachePrefs.getBdSpeakSpeed())
        assertEquals("已经到了最慢速度了！", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<View>(R.id.voice_name_woman).performClick()
        assertEquals("0", CachePrefs.getBdSpeakVoiceName())
        assertEquals("当前速度:1", dialog.findViewById<TextView>(R.id.tv_speed_current).text.toString())
    }

    /**
     * With the tts directory deleted, the first listen fetches the offline data, leaving only
     * bd_etts_text.dat there and nothing at FileUtils.getDatFile(), and still speaks chapter 1.
     */
    @Test fun firstListenFetchesTheOfflineSpeechData() {
        File(StoragePaths.ttsDir).deleteRecursively()
        openListen(2)
        val data = File(StoragePaths.ttsDir, "bd_etts_text.dat")
        TestSupport.waitUntil(what = "speech data") { File(StoragePaths.ttsDir).list()?.toList() == listOf(data.name) && !FileUtils.getDatFile().exists() }
        assertEquals(text(2, 1), engine.lastSpokenText)
        // A second listen finds the data there and fetches nothing (a fetch would unpack over the mark).
        data.writeText("mark")
        click(listen, R.id.tvExit)
        click(reader, R.id.tv_read_listen)
        // Allows time for any fetch to finish before the mark is checked.
        TestSupport.settle(1000)
        assertEquals("mark", data.readText())
    }
}
