/*
 * Stores and reads reading-history rows in the user database, and records in state_local whether
 * each row still has to be sent to the server. Rows come in through saveAll with a state chosen by
 * the caller. softDelete only marks rows, so getDeleted can list what to report, and deleteSome or
 * hardDeleteAll removes them afterwards. Every read goes through query, which filters on
 * state_local and orders by read_at descending.
 */
package com.zalratec.hailiangxs.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.zalratec.hailiangxs.bean.History

/**
 * Reading history in the current user's database. state_local: 0 new (not yet sent to the
 * server), 1 synced, 2 deleted here and not yet sent; getAll leaves the deleted rows out.
 */
object HistoryDao {
    const val STATE_NEW = 0
    const val STATE_SYNCED = 1
    const val STATE_DELETED = 2

    /**
     * This is a getter, not a stored field, so each call asks DatabaseManager.userHelper for its
     * database at that moment.
     */
    private val db: SQLiteDatabase
        get() = DatabaseManager.userHelper.writableDatabase

    /** Inserts the rows (replacing a row of the same book), all with the given state. */
    fun saveAll(list: List<History>, state: Int) {
        // book_id is the table's primary key, so each book holds at most one row.
        DatabaseManager.replaceAll(HistoryTable.TABLENAME, list.map { toValues(it, state) })
    }

    /**
     * A null list writes nothing.
     */
    fun saveOrUpdateSome(list: List<History>?, state: Int) {
        if (list != null) saveAll(list, state)
    }

    fun toHistory(cursor: Cursor): History = History().apply {
        book_id = cursor.getInt(cursor.getColumnIndexOrThrow(HistoryTable.COLUMN_BOOK_ID))
        book_name = cursor.getString(cursor.getColumnIndexOrThrow(HistoryTable.COLUMN_BOOK_NAME))
        book_cover = cursor.getString(cursor.getColumnIndexOrThrow(HistoryTable.COLUMN_BOOK_COVER))
        author_name = cursor.getString(cursor.getColumnIndexOrThrow(HistoryTable.COLUMN_AUTHOR_NAME))
        category_name = cursor.getString(cursor.getColumnIndexOrThrow(HistoryTable.COLUMN_CATEGORY_NAME))
        // toValues stores this flag as 0 or 1. Any stored value other than 1 reads back as false.
        book_is_action = cursor.getInt(cursor.getColumnIndexOrThrow(HistoryTable.COLUMN_IS_ACTION)) == 1
        chapter_id = cursor.getInt(cursor.getColumnIndexOrThrow(HistoryTable.COLUMN_CHAPTER_ID))
        chapter_name = cursor.getString(cursor.getColumnIndexOrThrow(HistoryTable.COLUMN_CHAPTER_NAME))
        read_at = cursor.getLong(cursor.getColumnIndexOrThrow(HistoryTable.COLUMN_READ_AT))
        state_local = cursor.getInt(cursor.getColumnIndexOrThrow(HistoryTable.COLUMN_STATE))
    }

    /** Every row not deleted, the most recently read first. */
    fun getAll(): List<History> = query("${HistoryTable.COLUMN_STATE}!=?", STATE_DELETED)

    fun getDeleted(): List<History> = query("${HistoryTable.COLUMN_STATE}=?", STATE_DELETED)

    fun getNew(): List<History> = query("${HistoryTable.COLUMN_STATE}=?", STATE_NEW)

    /**
     * The row stays in the table, and getAll stops returning it. A null id, or an id with no row,
     * changes nothing.
     */
    fun softDelete(bookId: Int?) {
        if (bookId == null) return
        db.update(HistoryTable.TABLENAME, stateValues(STATE_DELETED), "${HistoryTable.COLUMN_BOOK_ID}=?", arrayOf(bookId.toString()))
    }

    fun softDeleteAll() {
        // A null where clause marks every row, including rows already deleted and rows never
        // synced.
        db.update(HistoryTable.TABLENAME, stateValues(STATE_DELETED), null, null)
    }

    /** Removes the rows of these books for good (e.g. once the server has taken the deletion). */
    fun deleteSome(ids: List<Int>?) {
        // Runs one DELETE per id. A null list does nothing, and an id with no row is passed over.
        ids?.forEach { db.delete(HistoryTable.TABLENAME, "${HistoryTable.COLUMN_BOOK_ID}=?", arrayOf(it.toString())) }
    }

    fun hardDeleteAll() {
        db.delete(HistoryTable.TABLENAME, null, null)
    }

    /**
     * The state is bound as a string argument. use closes the cursor even if toHistory throws, as
     * getColumnIndexOrThrow does when a column is missing.
     */
    private fun query(selection: String, state: Int): List<History> = ArrayList<History>().apply {
        db.query(HistoryTable.TABLENAME, null, selection, arrayOf(state.toString()), null, null,
                "${HistoryTable.COLUMN_READ_AT} DESC").use {
            while (it.moveToNext()) add(toHistory(it))
        }
    }

    private fun stateValues(state: Int) = ContentValues().apply { put(HistoryTable.COLUMN_STATE, state) }

    /**
     * The state passed in is written, not history.state_local.
     */
    private fun toValues(history: History, state: Int) = ContentValues().apply {
        put(HistoryTable.COLUMN_BOOK_ID, history.book_id)
        put(HistoryTable.COLUMN_BOOK_NAME, history.book_name)
        put(HistoryTable.COLUMN_BOOK_COVER, history.book_cover)
        put(HistoryTable.COLUMN_AUTHOR_NAME, history.author_name)
        put(HistoryTable.COLUMN_CATEGORY_NAME, history.category_name)
        put(HistoryTable.COLUMN_IS_ACTION, if (history.book_is_action) 1 else 0)
        put(HistoryTable.COLUMN_CHAPTER_ID, history.chapter_id)
        put(HistoryTable.COLUMN_CHAPTER_NAME, history.chapter_name)
        put(HistoryTable.COLUMN_READ_AT, history.read_at)
        put(HistoryTable.COLUMN_STATE, state)
    }
}
