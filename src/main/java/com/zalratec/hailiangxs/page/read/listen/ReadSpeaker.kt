package com.zalratec.hailiangxs.page.read.listen

import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import com.zalratec.hailiangxs.bean.ReadEvent
import com.zalratec.hailiangxs.bean.SpeakEvent
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.page.read.ReadActivity
import com.zalratec.hailiangxs.utils.BDSpeakUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The reader's speech engine (Android's TextToSpeech). It speaks the reader's current chapter one
 * paragraph at a time (utterance ids "chapter-<n>-<paragraph>"), answers the listen screen's
 * SpeakEvents and posts the ReadEvents it shows: 1 current chapter, 2 chapter loaded, 3 playing,
 * 4 paused. At a chapter's end it opens the next one; after the last it pauses. When listening
 * begins without the offline speech data, its download starts.
 */
class ReadSpeaker(private val reader: ReadActivity) : TextToSpeech.OnInitListener {

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Initialisation is asynchronous. A request to speak before onInit only sets wantSpeak, and
     * onInit honours it.
     */
    private val tts = TextToSpeech(reader.applicationContext, this)
    private var ready = false
    private var wantSpeak = false
    private var playing = false
    private var chapter = 0
    private var paragraphs: List<String> = emptyList()
    private var part = 0

    init {
        tts.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String?) {}

            override fun onDone(utteranceId: String?) {
                // onDone arrives off the main thread, so it is posted and all state is touched
                // only on the main thread.
                handler.post { onUtteranceDone(utteranceId) }
            }

            @Deprecated("Deprecated in Java")
            override fun onError(utteranceId: String?) {}
        })
        EventBus.getDefault().register(this)
        BDSpeakUtil.downloadOfflineData()
    }

    override fun onInit(status: Int) {
        // A failed init leaves ready false, and nothing is ever spoken.
        ready = status == TextToSpeech.SUCCESS
        if (ready) {
            applySpeed()
            applyVoice()
            if (wantSpeak) speakPart()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSpeakEvent(event: SpeakEvent) {
        when (event.type) {
            0 -> pause()
            1 -> exit()
            // A speed or voice change restarts the current paragraph from its start, because
            // QUEUE_FLUSH drops what is being spoken.
            2 -> { applySpeed(); if (playing) speakPart() }
            3 -> { applyVoice(); if (playing) speakPart() }
            // The countdown runs on the listen screen, which sends 0 when it ends.
            4 -> {}
            // 5 only resumes when paused; 100 always starts.
            5 -> if (!playing) start()
            100 -> start()
            101 -> goTo(event.num)
        }
    }

    /** Speaks the reader's chapter: on from the paragraph reached, or from the start of a new chapter. */
    private fun start() {
        // The same chapter keeps part, so speaking goes on at the paragraph reached. A new chapter
        // is split at line breaks, trimmed, and empty lines are dropped.
        if (chapter != reader.currentChapter) {
            chapter = reader.currentChapter
            paragraphs = reader.chapterText.split("\n").map { it.trim() }.filter { it.isNotEmpty() }
            part = 0
        }
        playing = true
        EventBus.getDefault().post(ReadEvent(3))
        speakPart()
    }

    private fun speakPart() {
        wantSpeak = true
        if (!ready) return
        // A chapter with no paragraphs goes straight on to the next one.
        if (part >= paragraphs.size) return chapterDone()
        tts.speak(paragraphs[part], TextToSpeech.QUEUE_FLUSH, null, "chapter-$chapter-$part")
    }

    private fun onUtteranceDone(utteranceId: String?) {
        if (!playing || utteranceId != "chapter-$chapter-$part") return
        // A done for any other id is ignored, so part advances once per finished paragraph.
        part++
        if (part < paragraphs.size) speakPart() else chapterDone()
    }

    /** The chapter is spoken: on to the next one, or pause after the last. */
    private fun chapterDone() {
        if (reader.currentChapter < reader.chapterCount()) {
            goTo(reader.currentChapter + 1)
        } else {
            pause()
        }
    }

    /** Opens chapter num in the reader; the listen screen then sends 100 to speak it. */
    private fun goTo(num: Int) {
        // Speaking stays off until the listen screen sends 100.
        tts.stop()
        playing = false
        wantSpeak = false
        // then runs only once the chapter is shown; if the load fails, no ReadEvent is posted and
        // the speaker stays paused.
        reader.openChapter(num) {
            EventBus.getDefault().post(ReadEvent(1, num))
            EventBus.getDefault().post(ReadEvent(2))
        }
    }

    private fun pause() {
        playing = false
        wantSpeak = false
        tts.stop()
        EventBus.getDefault().post(ReadEvent(4))
    }

    /** Listening ends: the engine is released and the reader forgets it. */
    fun exit() {
        playing = false
        wantSpeak = false
        tts.stop()
        // A shut-down engine cannot speak again; the reader drops this speaker, so the next listen
        // builds a new one.
        tts.shutdown()
        // Guarded so a second exit, for example event 1 and then the reader's onDestroy, skips
        // unregistering.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        reader.onSpeakerExit(this)
    }

    /** Speed 1..10 (5 = normal rate). */
    private fun applySpeed() {
        // The rate is the setting divided by 5: 5 gives 1.0, 10 gives 2.0 and 1 gives 0.2.
        tts.setSpeechRate(CachePrefs.getBdSpeakSpeed().coerceIn(1, 10) / 5f)
    }

    /** Voices "3" male, "0" female, "4" emotional girl: told apart by pitch. */
    private fun applyVoice() {
        // Any value other than "0" or "4", including "3", gets the low pitch.
        tts.setPitch(when (CachePrefs.getBdSpeakVoiceName()) {
            "0" -> 1.2f
            "4" -> 1.4f
            else -> 0.8f
        })
    }
}
