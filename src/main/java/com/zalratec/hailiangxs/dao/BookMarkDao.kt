/*
 * Stores reading bookmarks in the bookmark table and converts rows to BookMarkBean and back.
 * saveBookMark and remove accept a database, and the other methods always use
 * DatabaseManager.helper. saveBookMark only inserts, while hasBookMark and getByBookId find a mark
 * by the pair bookId and desc. getBookMarks lists every mark of a book, and remove deletes all of
 * them.
 */
package com.zalratec.hailiangxs.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.zalratec.hailiangxs.bean.support.BookMarkBean

object BookMarkDao {

    fun saveBookMark(bean: BookMarkBean?,
                     db: SQLiteDatabase = DatabaseManager.helper.writableDatabase) {
        // Always inserts a new row without checking for an existing mark, so saving the same
        // bookId and desc twice stores two rows.
        bean?.let {  db.insert(BookMarkTable.TABLENAME, null, toValues(it)) }
    }

    /**
     * A mark is matched on bookId and desc together. A null bookId is bound as the text "null", so
     * it matches no real id; a null desc is matched as empty text.
     */
    fun hasBookMark(bookId: Int?, desc: String?): Boolean {
        // Tests existence only: the result is true as soon as one row matches, and the row
        // contents are not read.
        var hasData = false
        DatabaseManager.helper.readableDatabase.rawQuery(
                "SELECT * FROM ${BookMarkTable.TABLENAME} WHERE ${BookMarkTable.COLUMN_BOOK_ID}=? AND ${BookMarkTable.COLUMN_DESC}=?",
                arrayOf("$bookId", desc ?: ""))
                .apply {
                    if (moveToFirst()) {
                        hasData = true
                    }
                    close()
                }
        return hasData
    }

    /**
     * A null bookId returns null without running a query; a null desc is matched as empty text.
     */
    fun getByBookId(bookId: Int?, desc: String?): BookMarkBean? {
        var bookMark: BookMarkBean? = null
        val db = DatabaseManager.helper.readableDatabase
        bookId?.let {
            db.query(
                    BookMarkTable.TABLENAME,
                    null,
                    "${BookMarkTable.COLUMN_BOOK_ID}=? AND ${BookMarkTable.COLUMN_DESC}=?",
                    arrayOf("$bookId", desc ?: ""),
                    null,
                    null,
                    null).apply {
                // When several marks share the same bookId and desc, only the first row is
                // returned.
                if (moveToFirst()) {
                    bookMark = toBookMarkBean(this)
                }
                close()
            }
        }
        return bookMark
    }

    /**
     * Columns are read by name; the cursor must be on a row that has all six columns.
     */
    fun toBookMarkBean(cursor: Cursor): BookMarkBean = BookMarkBean(
            book_id = cursor.getInt(cursor.getColumnIndex(BookMarkTable.COLUMN_BOOK_ID)),
            chapter = cursor.getInt(cursor.getColumnIndex(BookMarkTable.COLUMN_CHAPTER)),
            title = cursor.getString(cursor.getColumnIndex(BookMarkTable.COLUMN_TITLE)),
            startPos = cursor.getInt(cursor.getColumnIndex(BookMarkTable.COLUMN_START_POS)),
            endPos = cursor.getInt(cursor.getColumnIndex(BookMarkTable.COLUMN_END_POS)),
            desc = cursor.getString(cursor.getColumnIndex(BookMarkTable.COLUMN_DESC)))

    /**
     * Null title or desc are stored as SQL NULL here, and a mark saved with a null desc is then
     * not found by hasBookMark or getByBookId, because =? against empty text does not match NULL.
     */
    private fun toValues(bookMarkBean: BookMarkBean?): ContentValues = ContentValues().apply {
        bookMarkBean?.let {
            put(BookMarkTable.COLUMN_BOOK_ID, it.book_id)
            put(BookMarkTable.COLUMN_DESC, it.desc)
            put(BookMarkTable.COLUMN_TITLE, it.title)
            put(BookMarkTable.COLUMN_CHAPTER, it.chapter)
            put(BookMarkTable.COLUMN_START_POS, it.startPos)
            put(BookMarkTable.COLUMN_END_POS, it.endPos)
        }
    }

    fun getBookMarks(bookId: Int?): List<BookMarkBean> = ArrayList<BookMarkBean>().apply {
        val db = DatabaseManager.helper.readableDatabase
        db.rawQuery("SELECT * FROM ${BookMarkTable.TABLENAME} WHERE ${BookMarkTable.COLUMN_BOOK_ID}=?", arrayOf("$bookId"))
                .apply {
                    // moveToNext from the starting position lands on the first row, so the loop
                    // reads every row; when no row matches, the list is empty.
                    if (moveToNext()) {
                        do {
                            add(toBookMarkBean(this))
                        } while (moveToNext())
                    }
                    close()
                }
    }

    fun remove(bookId: Int,
               db: SQLiteDatabase = DatabaseManager.helper.writableDatabase) {
        // Removes every bookmark of the book in one statement.
        db.execSQL("DELETE FROM ${BookMarkTable.TABLENAME} WHERE ${BookMarkTable.COLUMN_BOOK_ID}=?", arrayOf(bookId))
    }
}
