/*
 * Reader screen showing one chapter at a time in a scrolling text view. configViews reads the book
 * from the intent, wires the buttons and the tap-to-page gesture and applies the stored settings;
 * initDatas loads the catalogue and opens either the requested chapter or the saved one.
 * openChapter fetches the text and showChapter displays it, restores a pending character offset
 * and writes progress, history and the cache record. While resumed, a per-minute tick counts
 * reading time and can raise a rest dialog; leaving goes through ReadBackDialog, and
 * CloseBookReadEvent finishes the screen only while it is in front.
 */
package com.zalratec.hailiangxs.page.read

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.PrefKeys
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.bean.BookCatalogs
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.bean.CloseBookReadEvent
import com.zalratec.hailiangxs.bean.History
import com.zalratec.hailiangxs.bean.support.BookCacheRecord
import com.zalratec.hailiangxs.bean.support.BookMarkBean
import com.zalratec.hailiangxs.commonViews.readprofit.ReadProfitView
import com.zalratec.hailiangxs.dialog.ReadBackDialog
import com.zalratec.hailiangxs.dialog.RestDialog
import com.zalratec.hailiangxs.manager.BookCacheRecordManager
import com.zalratec.hailiangxs.manager.BookCatalogRepository
import com.zalratec.hailiangxs.manager.BookMarkManager
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.manager.FontManager
import com.zalratec.hailiangxs.manager.HistoryManager
import com.zalratec.hailiangxs.manager.ReadConfig
import com.zalratec.hailiangxs.manager.ReadPreferences
import com.zalratec.hailiangxs.manager.ReadThemes
import com.zalratec.hailiangxs.page.detail.BookDetailActivity
import com.zalratec.hailiangxs.page.feedback.FeedbackDialog
import com.zalratec.hailiangxs.page.fontsettings.FontSettingsActivity
import com.zalratec.hailiangxs.page.read.catalog.CatalogDialog
import com.zalratec.hailiangxs.page.read.listen.ListenBookActivity
import com.zalratec.hailiangxs.page.read.listen.ReadSpeaker
import com.zalratec.hailiangxs.page.read.moremenu.MoreMenuWindow
import com.zalratec.hailiangxs.page.read.readmore.ReadMoreDialog
import com.zalratec.hailiangxs.page.read.transcode.ReportWrongDialog
import com.zalratec.hailiangxs.page.readearnings.ReadEarningsAct
import com.zalratec.hailiangxs.page.readflipmodeselect.FlipModeActivity
import com.zalratec.hailiangxs.page.share.ShareDialog
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.utils.ToastUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The reader: a book's chapters from BookCatalogRepository, one chapter at a time, with the
 * position kept (ReadPreferences), history, last book, settings, catalogue, menus, the reading
 * reward and the speech engine (ReadSpeaker) the listen screen drives.
 */
class ReadActivity : BaseActivity() {

    companion object {
        const val REST_MINUTES = 30
        /**
         * Values of CachePrefs.getFlipStyle(): in scroll mode taps do not page, FLIP_NONE jumps
         * without animation, and any other value pages with a smooth scroll.
         */
        private const val FLIP_SCROLL = 3
        private const val FLIP_NONE = 5

        /** Opens the book where it was left. */
        @JvmStatic
        fun start2(context: Context?, book: Books.Book, source: String?) = open(context, book, source ?: "", 0)

        /** Opens the book at chapter chapterId (not a number: where it was left); from is the source. */
        @JvmStatic
        fun startRead(context: Context?, book: Books.Book, from: Int, chapterId: String?) =
                open(context, book, from.toString(), chapterId?.toIntOrNull() ?: 0)

        /**
         * Chapter 0 means resume where the book was left (see initDatas); a null context does
         * nothing.
         */
        private fun open(context: Context?, book: Books.Book, source: String, chapter: Int) {
            if (context == null) return
            val intent = Intent(context, ReadActivity::class.java)
                    .putExtra("book", book).putExtra("source", source).putExtra("chapter", chapter)
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    lateinit var book: Books.Book
    /**
     * 1-based number of the chapter on screen; prev/next, bookmarks and the speech engine read it.
     */
    var currentChapter = 1
    /**
     * Text of the chapter on screen; while it is empty, bookmarks, listening and saving progress
     * on pause are all skipped.
     */
    var chapterText = ""
    private var chapterName: String = ""
    private var catalogs: List<BookCatalogs.BookCatalog> = emptyList()
    private var fromSource = ""
    private var speaker: ReadSpeaker? = null
    private val openedAt = System.currentTimeMillis()
    private var sessionMinutes = 0
    /**
     * Character offset to scroll to when the next chapter is shown; set from saved progress or a
     * bookmark, and reset to 0 by showChapter.
     */
    private var pendingBegin = 0
    /**
     * Raised by each openChapter; a reply carrying an older number is dropped, so after fast taps
     * only the last chapter asked for is shown.
     */
    private var loadSeq = 0
    private var flipStyle = 1
    /**
     * True between onResume and onPause; a close event is ignored while this is false.
     */
    private var onScreen = false
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Re-posts itself every 60 s from onResume until onPause removes it, so only foreground
     * minutes are counted.
     */
    private val minuteTick = object : Runnable {
        override fun run() {
            onReadMinute()
            handler.postDelayed(this, 60_000)
        }
    }

    private lateinit var rootView: View
    private lateinit var titleTv: TextView
    private lateinit var contentTv: TextView
    private lateinit var scrollView: ScrollView
    private lateinit var settingsPanel: View
    private lateinit var profitView: ReadProfitView

    override fun getLayoutId(): Int = R.layout.activity_read

    override fun getPageName(): String = "阅读页面"

    override fun configViews() {
        // The intent must carry a Books.Book under "book"; the cast requires it.
        book = intent.getSerializableExtra("book") as Books.Book
        fromSource = intent.getStringExtra("source") ?: ""
        rootView = findViewById(R.id.fl_read_root)
        titleTv = findViewById(R.id.tv_read_title)
        contentTv = findViewById(R.id.tv_read_content)
        scrollView = findViewById(R.id.sv_read_content)
        settingsPanel = findViewById(R.id.ll_read_settings)
        profitView = findViewById(R.id.rpv_read_profit)

        click(R.id.tv_read_back) { onBackPressed() }
        click(R.id.tv_read_prev) { prevChapter() }
        click(R.id.tv_read_next) { nextChapter() }
        click(R.id.tv_read_catalog) { showCatalog() }
        click(R.id.tv_read_settings) {
            settingsPanel.visibility = if (settingsPanel.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        click(R.id.tv_read_more) { showMoreMenu(it) }
        click(R.id.tv_read_side) { ReadMoreDialog(this, book.book_id, book.category_category ?: 0).show() }
        click(R.id.tv_read_report) { ReportWrongDialog(this, book.book_id, currentChapter, chapterName).show() }
        click(R.id.tv_read_listen) { listen() }
        click(R.id.tv_read_mark) { addBookMark() }
        // A long press lists the bookmarks instead; returning true consumes the press, so the
        // click action does not also run.
        findViewById<View>(R.id.tv_read_mark).setOnLongClickListener { showBookMarks(); true }
        click(R.id.tv_read_theme) {
            val prefs = ReadPreferences.getInstance()
            // Steps to the next theme number and wraps to 0 after ReadThemes.THEME_CUSTOM - 1.
            prefs.setReadTheme((prefs.getReadTheme() + 1) % ReadThemes.THEME_CUSTOM)
            applyReadSettings()
        }
        click(R.id.tv_read_night) {
            XsApp.setNightMode(!CachePrefs.isNightMode())
            applyReadSettings()
        }
        click(R.id.tv_read_space_down) { changeLineSpace(-0.1f) }
        click(R.id.tv_read_space_up) { changeLineSpace(0.1f) }
        click(R.id.tv_read_font) { FontSettingsActivity(this) }
        click(R.id.tv_read_flip) { FlipModeActivity(this) }
        click(R.id.rpv_read_profit) { ReadEarningsAct(this) }

        // Paged flip modes turn a page with a tap on the right or left third of the text.
        val pager = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                if (flipStyle == FLIP_SCROLL) return false
                // Right third pages forward, left third pages back, middle returns false: with
                // width 900, x above 600 goes forward and x below 300 goes back.
                if (e.x > scrollView.width * 2 / 3) pageDown() else if (e.x < scrollView.width / 3) pageUp() else return false
                return true
            }
        })
        // Every touch reaches the detector first; only events it reports as handled are kept from
        // the ScrollView, so ordinary scrolling still works.
        scrollView.setOnTouchListener { _, event -> pager.onTouchEvent(event) }

        // The book and this screen are stored as last read, so the app can come back here.
        CachePrefs.setLastBook(book)
        markLastAct("ReadActivity")
        applyReadSettings()
        profitView.lauch()
    }

    override fun initDatas() {
        val progress = ReadPreferences.getInstance().getReadProgress(book.book_id)
        val asked = intent.getIntExtra("chapter", 0)
        // progress[0] is the saved chapter and progress[1] a saved offset; the offset is used only
        // when no chapter was requested, so a requested chapter opens at its top.
        if (asked <= 0) pendingBegin = progress[1]
        val chapter = if (asked > 0) asked else progress[0]
        BookCatalogRepository.getInstance().loadCatalogs(book.book_id)
                .subscribe(object : ResponseSubscriber<List<BookCatalogs.BookCatalog>>() {
                    override fun onSuccess(list: List<BookCatalogs.BookCatalog>?) {
                        catalogs = list ?: emptyList()
                        if (catalogs.isEmpty()) {
                            contentTv.text = "目录加载失败"
                        } else {
                            // Clamped to the catalogue: 0 becomes 1, and 120 in a 100-chapter book
                            // becomes 100.
                            openChapter(chapter.coerceIn(1, catalogs.size))
                        }
                    }

                    override fun onFail(message: String?) {
                        contentTv.text = "目录加载失败"
                        ToastUtils.show(message)
                    }
                })
    }

    private fun click(id: Int, block: (View) -> Unit) {
        findViewById<View>(id).setOnClickListener { block(it) }
    }

    fun chapterCount(): Int = catalogs.size

    /** Loads chapter num (disk, else server) and shows it; then runs after it is shown. */
    fun openChapter(num: Int, then: (() -> Unit)? = null) {
        val seq = ++loadSeq
        BookCatalogRepository.getInstance().loadChapter(book.book_id, num)
                .subscribe(object : ResponseSubscriber<String>() {
                    override fun onSuccess(text: String?) {
                        // Stale replies and replies after destroy are dropped; empty text leaves
                        // the current chapter on screen, and then is not run.
                        if (seq != loadSeq || isDestroyed) return
                        if (text.isNullOrEmpty()) {
                            ToastUtils.show("章节加载失败")
                            return
                        }
                        showChapter(num, text)
                        then?.invoke()
                    }

                    override fun onFail(message: String?) {
                        // Failures of superseded loads stay silent.
                        if (seq == loadSeq) ToastUtils.show(message)
                    }
                })
    }

    private fun showChapter(num: Int, text: String) {
        currentChapter = num
        chapterText = text
        // The title is taken from the catalogue entry whose index equals num, not from list
        // position; it is empty when no entry matches.
        chapterName = catalogs.firstOrNull { it.index == num }?.chapter_name ?: ""
        titleTv.text = chapterName
        contentTv.text = text
        // Clamped into the text, so an offset past the end of a shorter text scrolls to its last
        // line: 5000 in a 3000-character text becomes 3000.
        val begin = pendingBegin.coerceIn(0, text.length)
        pendingBegin = 0
        // Posted because the TextView builds its layout for the new text only on the next layout
        // pass; y is the top of the line that holds the offset, plus the text view's top padding.
        scrollView.post {
            val layout = contentTv.layout
            val y = if (layout != null && begin > 0) layout.getLineTop(layout.getLineForOffset(begin)) + contentTv.paddingTop else 0
            scrollView.scrollTo(0, y)
        }
        // Stores the opening offset with the text length; onPause overwrites this with what is
        // actually on screen.
        ReadPreferences.getInstance().saveReadProgress(book.book_id, num, begin, text.length)
        HistoryManager.saveOrUpdate(History().apply {
            book_id = book.book_id
            book_name = book.book_name
            book_cover = book.book_cover
            author_name = book.author_name
            category_name = book.category_name
            book_is_action = book.book_is_action
            chapter_id = num
            chapter_name = chapterName
            // Seconds since the epoch.
            read_at = System.currentTimeMillis() / 1000
        })
        // The cached lastIndex only grows: going back to chapter 3 after reaching chapter 10 keeps
        // 10.
        val lastIndex = maxOf(num, BookCacheRecordManager.getByBookId(book.book_id)?.lastIndex ?: 0)
        BookCacheRecordManager.saveOrInsert(BookCacheRecord(book.book_id, lastIndex, book.book_name, book.author_name,
                book.book_cover, book.book_brief, book.category_name, book.book_is_action))
    }

    fun prevChapter() {
        if (currentChapter <= 1) ToastUtils.show("已经是第一章了") else openChapter(currentChapter - 1)
    }

    fun nextChapter() {
        // While the catalogue is empty, chapterCount() is 0, so this reports the last chapter.
        if (currentChapter >= chapterCount()) ToastUtils.show("已经是最后一章了") else openChapter(currentChapter + 1)
    }

    private fun pageDown() {
        // bottom is the largest useful scroll, content height minus viewport. Once there, the next
        // chapter opens; otherwise the view moves one screen, capped at bottom: with content 5000
        // and viewport 1600, bottom is 3400, so from 2400 it goes to 3400, not 4000.
        val bottom = contentTv.height - scrollView.height
        if (scrollView.scrollY >= bottom) return nextChapter()
        val y = minOf(bottom, scrollView.scrollY + scrollView.height)
        if (flipStyle == FLIP_NONE) scrollView.scrollTo(0, y) else scrollView.smoothScrollTo(0, y)
    }

    private fun pageUp() {
        // At the top, the previous chapter opens at its start, because pendingBegin is 0, not at
        // its end.
        if (scrollView.scrollY <= 0) return prevChapter()
        val y = maxOf(0, scrollView.scrollY - scrollView.height)
        if (flipStyle == FLIP_NONE) scrollView.scrollTo(0, y) else scrollView.smoothScrollTo(0, y)
    }

    /** Character offsets of the first and last lines on screen. */
    private fun visibleRange(): IntArray {
        // With no layout yet, the whole text is the range. Otherwise the scroll position minus the
        // top padding gives the y of the first visible line, one viewport height lower gives the
        // last, and their start and end offsets bound the visible text.
        val layout = contentTv.layout ?: return intArrayOf(0, chapterText.length)
        val top = maxOf(0, scrollView.scrollY - contentTv.paddingTop)
        return intArrayOf(layout.getLineStart(layout.getLineForVertical(top)),
                layout.getLineEnd(layout.getLineForVertical(top + scrollView.height)))
    }

    private fun showCatalog() {
        if (catalogs.isEmpty()) return
        val dialog = CatalogDialog(this)
        // A tapped row passes its chapter index to openChapter.
        dialog.adapter.setData(catalogs, currentChapter) { openChapter(it) }
        dialog.show(book.book_name)
        dialog.setScrollChapter(currentChapter)
    }

    private fun showMoreMenu(anchor: View) {
        MoreMenuWindow(this, anchor).addListener(object : MoreMenuWindow.Listener {
            override fun onFeedBack() {
                FeedbackDialog(this@ReadActivity, book.book_id, currentChapter).show()
            }

            override fun onShareListener() {
                ShareDialog(this@ReadActivity, book.book_cover ?: "", book.book_name, book.book_brief ?: "", book.book_cover ?: "").show()
            }

            override fun onBookIntro() {
                BookDetailActivity.start(this@ReadActivity, book.book_id, fromSource)
            }
        }).show()
    }

    private fun listen() {
        // Needs a loaded catalogue and chapter text. One speaker is kept: made on the first listen
        // and reused until its exit clears it through onSpeakerExit.
        if (catalogs.isEmpty() || chapterText.isEmpty()) return
        if (speaker == null) speaker = ReadSpeaker(this)
        ListenBookActivity(this, book)
    }

    fun onSpeakerExit(s: ReadSpeaker) {
        // The identity check keeps an older speaker's exit from dropping a newer one.
        if (speaker === s) speaker = null
    }

    private fun addBookMark() {
        if (chapterText.isEmpty()) return
        val range = visibleRange()
        // Up to 20 characters from the first visible offset, trimmed; the duplicate check uses
        // this text, so two marks that open with the same words clash.
        val desc = chapterText.substring(range[0], minOf(chapterText.length, range[0] + 20)).trim()
        if (BookMarkManager.hasBookMark(book.book_id, desc)) {
            ToastUtils.show("书签已存在")
        } else {
            BookMarkManager.saveBookMark(BookMarkBean(book.book_id, currentChapter, chapterName, range[0], range[1], desc))
            ToastUtils.show("已添加书签")
        }
    }

    private fun showBookMarks() {
        val marks = BookMarkManager.getBookMarks(book.book_id)
        if (marks.isEmpty()) return ToastUtils.show("还没有书签")
        AlertDialog.Builder(this).setTitle("书签")
                .setItems(marks.map { "${it.title}  ${it.desc}" }.toTypedArray()) { _, i ->
                    pendingBegin = marks[i].startPos
                    openChapter(marks[i].chapter)
                }.show()
    }

    private fun changeLineSpace(delta: Float) {
        // Moves in steps of 0.1 and stays within 0.3 to 2.0: 1.95 + 0.1 gives 2.0.
        CachePrefs.setLineSpaceRatio((CachePrefs.getLineSpaceRatio() + delta).coerceIn(0.3f, 2.0f))
        applyReadSettings()
    }

    /** Theme and night mode, line spacing, font and flip mode as stored. */
    private fun applyReadSettings() {
        ReadThemes.applyThemeBackground(rootView, ReadPreferences.getInstance().getReadTheme(), true)
        // Recolours every TextView under the root's first child, recursively.
        textColor((rootView as ViewGroup).getChildAt(0), if (CachePrefs.isNightMode()) 0xFF888888.toInt() else 0xFF333333.toInt())
        // Extra spacing is text size times ratio divided by 2: at 48 px text and ratio 1.0, each
        // line gets 24 px more.
        contentTv.setLineSpacing(contentTv.textSize * CachePrefs.getLineSpaceRatio() / 2, 1f)
        FontManager.loadFont(FontManager.getCurrentFont()) { contentTv.typeface = it }
        // Read again on every onResume, so taps page with the mode saved most recently.
        flipStyle = CachePrefs.getFlipStyle()
    }

    /** The chapter text, the title and the buttons of both bars. */
    private fun textColor(v: View, color: Int) {
        if (v is TextView) v.setTextColor(color) else if (v is ViewGroup) for (i in 0 until v.childCount) textColor(v.getChildAt(i), color)
    }

    /** A minute of reading: counted, and after REST_MINUTES the rest reminder, once a day. */
    private fun onReadMinute() {
        ReadConfig.addReadMinutes(1)
        sessionMinutes++
        val today = System.currentTimeMillis() / 86_400_000
        // sessionMinutes keeps growing after the first prompt, so once the stored day differs from
        // today, the next tick in the same session prompts again.
        if (sessionMinutes >= REST_MINUTES && SPUtils.getInstance().getLong(PrefKeys.readDailyRestDialogKey, -1) != today) {
            SPUtils.getInstance().put(PrefKeys.readDailyRestDialogKey, today)
            RestDialog(this, book.book_id).show()
        }
    }

    /** MainActivity reopens the reader at start when "lastAct" names it. */
    fun markLastAct(name: String) {
        SPUtils.getInstance().put("lastAct", name)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Every finger-down is reported to the reward view before any child handles the event.
        if (ev?.action == MotionEvent.ACTION_DOWN) profitView.setTouch()
        return super.dispatchTouchEvent(ev)
    }

    override fun onResume() {
        super.onResume()
        onScreen = true
        applyReadSettings()
        // The first tick comes a full minute after resuming; a stretch under a minute before the
        // next pause is not counted.
        handler.postDelayed(minuteTick, 60_000)
    }

    override fun onPause() {
        super.onPause()
        onScreen = false
        handler.removeCallbacks(minuteTick)
        if (chapterText.isNotEmpty()) {
            val range = visibleRange()
            // Saves the chapter with the first and last on-screen offsets.
            ReadPreferences.getInstance().saveReadProgress(book.book_id, currentChapter, range[0], range[1])
        }
    }

    /** Leaving: the points earned and the shelf offer; the dialog's CloseBookReadEvent closes the reader on screen. */
    override fun onBackPressed() {
        // Seconds since this activity object was created, paused time included.
        val seconds = ((System.currentTimeMillis() - openedAt) / 1000).toInt()
        ReadBackDialog(this, book, fromSource, seconds, profitView.deltaIntegral).show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseBookRead(event: CloseBookReadEvent) {
        // Ignored unless this reader is the resumed one.
        if (!onScreen) return
        // Clears lastAct, so the reader is no longer reopened at start.
        markLastAct("")
        finish()
    }

    override fun onDestroy() {
        // Drops the minute tick and anything else posted to the handler, then shuts the speaker
        // down.
        handler.removeCallbacksAndMessages(null)
        speaker?.exit()
        super.onDestroy()
    }
}
