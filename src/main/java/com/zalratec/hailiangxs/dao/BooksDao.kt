/*
 * Maps shelf books to and from rows of BooksTable. saveAll turns each book into ContentValues
 * tagged with a state and passes them to DatabaseManager.replaceAll, while toBook reads one cursor
 * row back into a book. The two must match column for column, except that the state column is
 * written but not read back into the book.
 */
package com.zalratec.hailiangxs.dao

import android.content.ContentValues
import android.database.Cursor
import com.zalratec.hailiangxs.bean.Books

/**
 * The local shelf in the current user's database.
 */
object BooksDao {

    /** Inserts the books, replacing a row of the same book, all with the given state. */
    fun saveAll(list: List<Books.Book>, state: Int) {
        // The whole list shares one state; an empty list passes an empty batch.
        DatabaseManager.replaceAll(BooksTable.TABLENAME, list.map { toValues(it, state) })
    }

    fun toBook(cursor: Cursor): Books.Book = Books.Book().apply {
        // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks a column, so a
        // schema mismatch fails at once.
        book_id = cursor.getInt(cursor.getColumnIndexOrThrow(BooksTable.COLUMN_BOOK_ID))
        // A null name or category becomes an empty string; cover, author, brief and new-chapter
        // name may stay null.
        book_name = cursor.getString(cursor.getColumnIndexOrThrow(BooksTable.COLUMN_BOOK_NAME)) ?: ""
        book_cover = cursor.getString(cursor.getColumnIndexOrThrow(BooksTable.COLUMN_BOOK_COVER))
        author_name = cursor.getString(cursor.getColumnIndexOrThrow(BooksTable.COLUMN_AUTHOR_NAME))
        book_brief = cursor.getString(cursor.getColumnIndexOrThrow(BooksTable.COLUMN_BOOK_BRIEF))
        category_name = cursor.getString(cursor.getColumnIndexOrThrow(BooksTable.COLUMN_CATEGORY_NAME)) ?: ""
        // Stored as 1 or 0, since SQLite has no boolean type; any value other than 1 reads back as
        // false.
        book_is_action = cursor.getInt(cursor.getColumnIndexOrThrow(BooksTable.COLUMN_IS_ACTION)) == 1
        has_new = cursor.getInt(cursor.getColumnIndexOrThrow(BooksTable.COLUMN_HAS_NEW))
        chapter_new_name = cursor.getString(cursor.getColumnIndexOrThrow(BooksTable.COLUMN_CHAPTER_NEW_NAME))
        last_chapter = cursor.getInt(cursor.getColumnIndexOrThrow(BooksTable.COLUMN_LAST_CHAPTER))
    }

    private fun toValues(book: Books.Book, state: Int) = ContentValues().apply {
        put(BooksTable.COLUMN_BOOK_ID, book.book_id)
        put(BooksTable.COLUMN_BOOK_NAME, book.book_name)
        put(BooksTable.COLUMN_BOOK_COVER, book.book_cover)
        put(BooksTable.COLUMN_AUTHOR_NAME, book.author_name)
        put(BooksTable.COLUMN_BOOK_BRIEF, book.book_brief)
        put(BooksTable.COLUMN_CATEGORY_NAME, book.category_name)
        put(BooksTable.COLUMN_IS_ACTION, if (book.book_is_action) 1 else 0)
        put(BooksTable.COLUMN_HAS_NEW, book.has_new)
        put(BooksTable.COLUMN_CHAPTER_NEW_NAME, book.chapter_new_name)
        put(BooksTable.COLUMN_LAST_CHAPTER, book.last_chapter)
        put(BooksTable.COLUMN_STATE, state)
    }
}
