/*
 * Stores one reading-progress row per book id in a SQLite table, with the current chapter and the
 * begin and end buffer positions. saveReadProgress calls getByBookId first and then inserts or
 * updates, using toValues to map a bean to columns, while toBookReadShedule maps a cursor row
 * back. Any method called without a database takes one from DatabaseManager's helper at call time.
 */
package com.zalratec.hailiangxs.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.zalratec.hailiangxs.bean.support.BookReadScheduleBean

/**
 * 阅读进度
 */
object ReadScheduleDao{
    /**
     * A null bean writes nothing. For example, the first save for book 7 inserts a row, and later
     * saves overwrite that row's chapter and positions.
     */
    fun saveReadProgress(bean:BookReadScheduleBean?, db:SQLiteDatabase=DatabaseManager.helper.writableDatabase){
        if (bean != null){
            if (getByBookId(bean.bookId,db) == null){
                db.insert(ReadScheduleTable.tableName(),ReadScheduleTable.columnBookId(), toValues(bean))
            }else{
                db.update(ReadScheduleTable.tableName(), toValues(bean), ReadScheduleTable.columnBookId() + "=?", arrayOf(bean.bookId.toString()))
            }
        }
    }

    fun getByBookId(bookId:Int?,db:SQLiteDatabase=DatabaseManager.helper.readableDatabase):BookReadScheduleBean?{
        var bean: BookReadScheduleBean? = null
        if (bookId != null){
            // A null column list returns every column, and the id is bound as a string argument.
            // Only the first matching row is read.
            var cursor=db.query(ReadScheduleTable.tableName(),null,"${ReadScheduleTable.columnBookId()}=?",arrayOf(bookId.toString()),null,null,null)
            if (cursor.moveToFirst()){
                bean = toBookReadShedule(cursor)
            }
            cursor.close()
        }
       return bean
    }

    /**
     * The cursor must already be on a row, and each column is looked up by name, so all four
     * columns must be in the result.
     */
    fun toBookReadShedule(cursor:Cursor):BookReadScheduleBean{
        return BookReadScheduleBean(bookId = cursor.getInt(cursor.getColumnIndex(ReadScheduleTable.columnBookId())),
                currentChapter = cursor.getInt(cursor.getColumnIndex(ReadScheduleTable.columnChapter())),
                m_mbBufBeginPos = cursor.getInt(cursor.getColumnIndex(ReadScheduleTable.columnBufBegin())),
                m_mbBufEndPos = cursor.getInt(cursor.getColumnIndex(ReadScheduleTable.columnBufEnd())))

    }

    fun remove(bookId:Int,db:SQLiteDatabase=DatabaseManager.helper.writableDatabase){
        // The id is bound as an argument, so deleting a book that has no row changes nothing.
        db.execSQL("DELETE FROM " + ReadScheduleTable.tableName() + " WHERE " + ReadScheduleTable.columnBookId() + "=?", arrayOf<Any>(bookId))
    }

    /**
     * A null bean gives an empty ContentValues, but saveReadProgress never passes null.
     */
    private fun toValues(bean: BookReadScheduleBean?):ContentValues{
        var values:ContentValues = ContentValues()
        if (bean != null){
            values.put(ReadScheduleTable.columnBookId(),bean.bookId)
            values.put(ReadScheduleTable.columnChapter(),bean.currentChapter)
            values.put(ReadScheduleTable.columnBufBegin(),bean.m_mbBufBeginPos)
            values.put(ReadScheduleTable.columnBufEnd(),bean.m_mbBufEndPos)
        }
        return values
    }


}
