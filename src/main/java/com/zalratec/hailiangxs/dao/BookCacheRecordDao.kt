/*
 * Reads and writes the book cache table, converting rows to BookCacheRecord and back; the query
 * and write methods take a database that defaults to DatabaseManager.helper. saveOrInsert calls
 * getByBookId to choose between update and insert, and toBookCacheRecord serves both the list read
 * and the single-row read.
 */
package com.zalratec.hailiangxs.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.zalratec.hailiangxs.bean.support.BookCacheRecord

/**
 * 缓存的数据表的增删改查
 */
object BookCacheRecordDao {
    /**
     * Returns every row; if the query or the loop throws, the list keeps only the rows added
     * before the error and no error reaches the caller.
     */
    fun getAll(db: SQLiteDatabase = DatabaseManager.helper.readableDatabase): List<BookCacheRecord> =
            ArrayList<BookCacheRecord>().apply {
                try {
                    db.query(BookCacheTable.TABLENAME, null, null, null, null, null, null).run {
                        if (moveToFirst()) {
                            do {
                                add(toBookCacheRecord(this))
                            } while (moveToNext())
                        }
                        close()
                    }
                } catch (e: Exception) {
                    // 查询失败时返回已读取的部分
                }
            }

    /**
     * Counts with COUNT(1) instead of loading rows; unlike getAll, a failing query throws to the
     * caller.
     */
    fun getCacheCount(db: SQLiteDatabase = DatabaseManager.helper.readableDatabase): Int {
        var count = 0
        db.query(BookCacheTable.TABLENAME, arrayOf("COUNT(1)"), null, null, null, null, null)
                .apply {
                    if (moveToFirst()) {
                        count = getInt(0)
                    }
                    close()
                }
        return count
    }

    /**
     * Upsert keyed on bookId, and a null record does nothing. For example, saving bookId 42 twice
     * leaves one row: the second save updates it, and any null text fields in that save keep the
     * first save's values.
     */
    fun saveOrInsert(
            bookCacheRecord: BookCacheRecord?,
            db: SQLiteDatabase = DatabaseManager.helper.writableDatabase) {
        bookCacheRecord?.let {
            getByBookId(it.bookId, db)?.run {
                db.update(BookCacheTable.TABLENAME, toValues(it), "${BookCacheTable.COLUMN_BOOK_ID}=?", arrayOf("${it.bookId}"))
            } ?: run {
                db.insert(BookCacheTable.TABLENAME, BookCacheTable.COLUMN_BOOK_ID, toValues(it))
            }
        }
    }

    fun remove(bookId: Int,
               db: SQLiteDatabase = DatabaseManager.helper.writableDatabase) {
        // Deletes every row for the book; an unknown id deletes nothing.
        db.execSQL("DELETE FROM ${BookCacheTable.TABLENAME} WHERE ${BookCacheTable.COLUMN_BOOK_ID}=?", arrayOf(bookId))
    }

    /**
     * A null bookId returns null without running a query; only the first matching row is read.
     */
    fun getByBookId(bookId: Int?, db: SQLiteDatabase = DatabaseManager.helper.readableDatabase): BookCacheRecord? {
        var bookCache: BookCacheRecord? = null
        bookId?.let {
            db.query(
                    BookCacheTable.TABLENAME,
                    null,
                    "${BookCacheTable.COLUMN_BOOK_ID}=?",
                    arrayOf("$bookId"),
                    null,
                    null,
                    null).apply {
                if (moveToFirst()) {
                    bookCache = toBookCacheRecord(this)
                }
                close()
            }
        }
        return bookCache
    }

    /**
     * Columns are looked up by name, so their order does not matter, but the cursor must sit on a
     * row; status is true only when the stored value is 1.
     */
    fun toBookCacheRecord(cursor: Cursor): BookCacheRecord = BookCacheRecord(
            bookId = cursor.getInt(cursor.getColumnIndex(BookCacheTable.COLUMN_BOOK_ID)),
            lastIndex = cursor.getInt(cursor.getColumnIndex(BookCacheTable.COLUMN_LAST_INDEX)),
            book_name = cursor.getString(cursor.getColumnIndex(BookCacheTable.COLUMN_BOOK_NAME)),
            author = cursor.getString(cursor.getColumnIndex(BookCacheTable.COLUMN_AUTHOR)),
            face_url = cursor.getString(cursor.getColumnIndex(BookCacheTable.COLUMN_FACE_URL)),
            intro = cursor.getString(cursor.getColumnIndex(BookCacheTable.COLUMN_INTRO)),
            cate_name = cursor.getString(cursor.getColumnIndex(BookCacheTable.COLUMN_CATE_NAME)),
            status = cursor.getInt(cursor.getColumnIndex(BookCacheTable.COLUMN_STATUS)) == 1
    )

    /**
     * Null text fields are left out rather than stored as null, so an update cannot clear those
     * columns. The Boolean status is stored as 1 or 0, which matches the == 1 test in
     * toBookCacheRecord.
     */
    private fun toValues(bookCacheRecord: BookCacheRecord?): ContentValues = ContentValues().apply {
        bookCacheRecord?.let {
            put(BookCacheTable.COLUMN_BOOK_ID, it.bookId)
            put(BookCacheTable.COLUMN_LAST_INDEX, it.lastIndex)
            it.book_name?.let { value ->
                put(BookCacheTable.COLUMN_BOOK_NAME, value)
            }
            it.author?.let { value ->
                put(BookCacheTable.COLUMN_AUTHOR, value)
            }
            it.face_url?.let { value ->
                put(BookCacheTable.COLUMN_FACE_URL, value)
            }
            it.intro?.let { value ->
                put(BookCacheTable.COLUMN_INTRO, value)
            }
            it.cate_name?.let { value ->
                put(BookCacheTable.COLUMN_CATE_NAME, value)
            }
            put(BookCacheTable.COLUMN_STATUS, it.status)

        }
    }
}
