/*
 * Holds, one object per table, the table and column names and the CREATE statements that
 * DatabaseHelper.onCreate runs. DAOs build their selections and ContentValues from these
 * constants. Renaming a column here changes both the schema of newly created files and every
 * query, while tables already created keep their old columns. Four tables use book_id as the
 * primary key, so each holds at most one row per book. book_mark instead keys on its own
 * auto-increment _id.
 */
package com.zalratec.hailiangxs.dao

/** Reading history, one row per book (the chapter read last). */
object HistoryTable {
    const val TABLENAME = "history"
    const val COLUMN_BOOK_ID = "book_id"
    const val COLUMN_BOOK_NAME = "book_name"
    const val COLUMN_BOOK_COVER = "book_cover"
    const val COLUMN_AUTHOR_NAME = "author_name"
    const val COLUMN_CATEGORY_NAME = "category_name"
    /**
     * HistoryDao writes 1 or 0 here and reads back only 1 as true.
     */
    const val COLUMN_IS_ACTION = "book_is_action"
    const val COLUMN_CHAPTER_ID = "chapter_id"
    const val COLUMN_CHAPTER_NAME = "chapter_name"
    const val COLUMN_READ_AT = "read_at"
    /** 0 new (not yet sent), 1 synced, 2 deleted here and not yet sent. */
    const val COLUMN_STATE = "state_local"

    /**
     * These return the same constants as the fields, for callers that use a function rather than a
     * field.
     */
    fun tableName() = TABLENAME
    fun stateColumn() = COLUMN_STATE

    /**
     * An INTEGER PRIMARY KEY column is SQLite's rowid alias: it is unique per book, and a row
     * inserted without an id gets a new number.
     */
    const val CREATE = "CREATE TABLE IF NOT EXISTS $TABLENAME ($COLUMN_BOOK_ID INTEGER PRIMARY KEY, " +
            "$COLUMN_BOOK_NAME TEXT, $COLUMN_BOOK_COVER TEXT, $COLUMN_AUTHOR_NAME TEXT, $COLUMN_CATEGORY_NAME TEXT, " +
            "$COLUMN_IS_ACTION INTEGER, $COLUMN_CHAPTER_ID INTEGER, " +
            "$COLUMN_CHAPTER_NAME TEXT, $COLUMN_READ_AT INTEGER, $COLUMN_STATE INTEGER)"
}

/** The local shelf. */
object BooksTable {
    const val TABLENAME = "books"
    const val COLUMN_BOOK_ID = "book_id"
    const val COLUMN_BOOK_NAME = "book_name"
    const val COLUMN_BOOK_COVER = "book_cover"
    const val COLUMN_AUTHOR_NAME = "author_name"
    const val COLUMN_BOOK_BRIEF = "book_brief"
    const val COLUMN_CATEGORY_NAME = "category_name"
    const val COLUMN_IS_ACTION = "book_is_action"
    const val COLUMN_HAS_NEW = "has_new"
    const val COLUMN_CHAPTER_NEW_NAME = "chapter_new_name"
    const val COLUMN_LAST_CHAPTER = "last_chapter"
    const val COLUMN_STATE = "state_local"

    fun tableName() = TABLENAME

    /**
     * Keyed by book_id like history, so the shelf holds a book at most once. The flag columns have
     * no default, so a row written without them reads back null.
     */
    const val CREATE = "CREATE TABLE IF NOT EXISTS $TABLENAME ($COLUMN_BOOK_ID INTEGER PRIMARY KEY, " +
            "$COLUMN_BOOK_NAME TEXT, $COLUMN_BOOK_COVER TEXT, $COLUMN_AUTHOR_NAME TEXT, $COLUMN_BOOK_BRIEF TEXT, " +
            "$COLUMN_CATEGORY_NAME TEXT, $COLUMN_IS_ACTION INTEGER, $COLUMN_HAS_NEW INTEGER, $COLUMN_CHAPTER_NEW_NAME TEXT, " +
            "$COLUMN_LAST_CHAPTER INTEGER, $COLUMN_STATE INTEGER)"
}

/** Books cached for offline reading. */
object BookCacheTable {
    const val TABLENAME = "book_cache"
    const val COLUMN_BOOK_ID = "book_id"
    const val COLUMN_LAST_INDEX = "last_index"
    const val COLUMN_BOOK_NAME = "book_name"
    const val COLUMN_AUTHOR = "author"
    const val COLUMN_FACE_URL = "face_url"
    const val COLUMN_INTRO = "intro"
    const val COLUMN_CATE_NAME = "cate_name"
    /** 1 finished, 0 still running */
    const val COLUMN_STATUS = "status"

    /**
     * One cache row per book. last_index and status have no default, so a row inserted without
     * them reads back null.
     */
    const val CREATE = "CREATE TABLE IF NOT EXISTS $TABLENAME ($COLUMN_BOOK_ID INTEGER PRIMARY KEY, " +
            "$COLUMN_LAST_INDEX INTEGER, $COLUMN_BOOK_NAME TEXT, $COLUMN_AUTHOR TEXT, $COLUMN_FACE_URL TEXT, " +
            "$COLUMN_INTRO TEXT, $COLUMN_CATE_NAME TEXT, $COLUMN_STATUS INTEGER)"
}

/** Bookmarks; a book may hold many. */
object BookMarkTable {
    const val TABLENAME = "book_mark"
    const val COLUMN_BOOK_ID = "book_id"
    const val COLUMN_CHAPTER = "chapter"
    const val COLUMN_TITLE = "title"
    const val COLUMN_START_POS = "start_pos"
    const val COLUMN_END_POS = "end_pos"
    /** "desc" itself is an SQL keyword. */
    const val COLUMN_DESC = "mark_desc"

    /**
     * Only _id is unique, so nothing here stops two identical marks on the same book.
     * AUTOINCREMENT never reuses the _id of a removed mark.
     */
    const val CREATE = "CREATE TABLE IF NOT EXISTS $TABLENAME (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "$COLUMN_BOOK_ID INTEGER, $COLUMN_CHAPTER INTEGER, $COLUMN_TITLE TEXT, $COLUMN_START_POS INTEGER, " +
            "$COLUMN_END_POS INTEGER, $COLUMN_DESC TEXT)"
}

/** Reading position, one row per book. */
object ReadScheduleTable {
    /**
     * Unlike the other tables, the names are private, so other code reaches them only through the
     * accessor functions below.
     */
    private const val TABLENAME = "read_schedule"
    private const val COLUMN_BOOK_ID = "book_id"
    private const val COLUMN_CHAPTER = "chapter"
    private const val COLUMN_BUF_BEGIN = "buf_begin"
    private const val COLUMN_BUF_END = "buf_end"

    fun tableName() = TABLENAME
    fun columnBookId() = COLUMN_BOOK_ID
    fun columnChapter() = COLUMN_CHAPTER
    fun columnBufBegin() = COLUMN_BUF_BEGIN
    fun columnBufEnd() = COLUMN_BUF_END

    /**
     * This string stays public because DatabaseHelper runs it. The private names are inlined into
     * it at compile time.
     */
    const val CREATE = "CREATE TABLE IF NOT EXISTS $TABLENAME ($COLUMN_BOOK_ID INTEGER PRIMARY KEY, " +
            "$COLUMN_CHAPTER INTEGER, $COLUMN_BUF_BEGIN INTEGER, $COLUMN_BUF_END INTEGER)"
}
