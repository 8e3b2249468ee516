/*
 * Creates the five tables defined in Tables.kt in whatever database file name it is given, using
 * the application context from XsApp.
 */
package com.zalratec.hailiangxs.dao

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.zalratec.hailiangxs.XsApp

/**
 * One database file (the guest one or a user's, see DatabaseManager), holding every table.
 */
class DatabaseHelper(dbFileName: String) : SQLiteOpenHelper(XsApp.getInstance(), dbFileName, null, VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(HistoryTable.CREATE)
        db.execSQL(BooksTable.CREATE)
        db.execSQL(BookCacheTable.CREATE)
        db.execSQL(BookMarkTable.CREATE)
        db.execSQL(ReadScheduleTable.CREATE)
    }

    /**
     * This re-runs the CREATE TABLE IF NOT EXISTS statements. Tables that already exist keep their
     * columns and rows, and only missing tables are added.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onCreate(db)
    }

    companion object {
        private const val VERSION = 1
    }
}
