package com.zalratec.hailiangxs.manager

import android.graphics.Color
import android.support.annotation.ColorInt
import com.zalratec.hailiangxs.bean.support.BookReadScheduleBean
import com.zalratec.hailiangxs.utils.PrefsProvider

/**
 * Reader settings: background theme (ReadThemes ids) and the custom theme colour, and the reading
 * position of a book.
 */
class ReadPreferences private constructor() {

    /**
     * Falls back to THEME_WHITE when no theme was saved.
     */
    fun getReadTheme(): Int = PrefsProvider.secondaryPrefs.getInt(READ_THEME_KEY, ReadThemes.THEME_WHITE)

    fun setReadTheme(theme: Int) {
        PrefsProvider.secondaryPrefs.putInt(READ_THEME_KEY, theme)
    }

    /**
     * Falls back to white when no colour was saved.
     */
    @ColorInt
    fun getCustomThemeColor(): Int = PrefsProvider.secondaryPrefs.getInt(CUSTOM_THEME_COLOR_KEY, Color.WHITE)

    /** [chapter (1-based), page begin, page end]; a book never opened starts at chapter 1. */
    fun getReadProgress(bookId: Int): IntArray {
        val schedule = BookReadScheduleManager.getByBookId(bookId) ?: return intArrayOf(1, 0, 0)
        // The order is fixed: chapter, then page begin, then page end.
        return intArrayOf(schedule.currentChapter, schedule.m_mbBufBeginPos, schedule.m_mbBufEndPos)
    }

    fun saveReadProgress(bookId: Int, chapter: Int, begin: Int, end: Int) {
        // The position is stored through BookReadScheduleManager, not in secondaryPrefs like the
        // theme.
        BookReadScheduleManager.saveReadProgress(BookReadScheduleBean(bookId, chapter, begin, end))
    }

    companion object {
        private const val READ_THEME_KEY = "READ_THEME"
        private const val CUSTOM_THEME_COLOR_KEY = "CUSTOM_THEME_COLOR"
        private val instance = ReadPreferences()

        @JvmStatic
        fun getInstance(): ReadPreferences = instance
    }
}
