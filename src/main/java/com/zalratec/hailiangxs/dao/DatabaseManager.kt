/*
 * Keeps two SQLite helpers: the common database, which helper always returns, and userHelper,
 * which points to a per-user file while UserManager reports a login and to the common helper
 * otherwise. mergeUserDB reads the common history and shelf rows and passes them to HistoryDao and
 * BooksDao. replaceAll writes through userHelper, and LocalDataCleaner clears the shelf before
 * choosing the helper again.
 */
package com.zalratec.hailiangxs.dao

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.bean.History
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.manager.UserManager

/**
 * 其实就是对数据库操作的再次封装
 */
object DatabaseManager {

    /**
     * 默认数据库数据
     */
    private val commonDbFileName = "new_xiaoshuo.db"

    /**
     * 用户数据库名称前缀
     */
    private val userDbFileNamePrefix = "new_xiaoshuo_"

    /**
     * 默认dbHelper
     */
    private val commonHelper = DatabaseHelper(commonDbFileName)

    /**
     * 当前用户数据的dbHelper，默认等于commonHelper
     */
    var userHelper = commonHelper


    /**
     * 默认数据库的dbHelper
     */
    val helper: DatabaseHelper
        get() = commonHelper

    /**
     * Runs once, on first use of the object, so userHelper matches the login state at that moment.
     */
    init {
        loadUserDB()
    }

    /**
     * 加载用户数据库
     */
    fun loadUserDB() {
        userHelper = if (UserManager.isLogin()) {
            // Each user gets a separate file; for example, uid 123 opens "new_xiaoshuo_123.db".
            DatabaseHelper(userDbFileNamePrefix + UserManager.getUid() + ".db")
        } else {
            // When no one is logged in, userHelper is the same instance as commonHelper, and that
            // sameness is what the check in mergeUserDB tests.
            commonHelper
        }
    }

    /**
     * 合并游客和用户数据库
     */
    fun mergeUserDB() {
        //合并书架历史和书架本地到用户
        val historyList = getCommonHistoryData()
        val bookList = getCommonShujiaData()
        // Both common lists are read first, but they are passed on only when a separate user
        // database is loaded.
        if (userHelper != commonHelper) {
            HistoryDao.saveAll(historyList, HistoryDao.STATE_NEW)
            BooksDao.saveAll(bookList, 0)
        }
    }

    /** Writes the rows into [table] of the user database in one transaction, each replacing the row of the same key. */
    fun replaceAll(table: String, rows: List<ContentValues>) {
        val db = userHelper.writableDatabase
        db.beginTransaction()
        try {
            // A row whose key is already present replaces the old row; if any insert throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back every row of this
            // call.
            rows.forEach { db.insertWithOnConflict(table, null, it, SQLiteDatabase.CONFLICT_REPLACE) }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun getCommonHistoryData(): List<History> {
        val list = ArrayList<History>()
        try {
            // Rows with state 2 are left out, and each kept row is reset to STATE_NEW before it is
            // returned.
            val cursor = commonHelper.readableDatabase.rawQuery(
                    "SELECT * FROM " + HistoryTable.tableName() + " WHERE " + HistoryTable.stateColumn() + "!=2",
                    null)
            if (cursor.moveToFirst()) {
                do {
                    val history = HistoryDao.toHistory(cursor)
                    history.state_local = HistoryDao.STATE_NEW
                    list.add(history)
                } while (cursor.moveToNext())
            }
            cursor.close()
        } catch (e: Exception) {
            // The error is printed, and the rows read so far are returned.
            e.printStackTrace()
        }

        return list
    }

    fun getCommonShujiaData(): List<Books.Book> {
        val booklist = ArrayList<Books.Book>()
        try {
            val cursor = commonHelper.readableDatabase.rawQuery(
                    "SELECT * FROM " + BooksTable.tableName(), null)
            if (cursor.moveToFirst()) {
                do {
                    booklist.add(BooksDao.toBook(cursor))
                } while (cursor.moveToNext())
            }
            cursor.close()

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return booklist
    }

    /**
     * Clears what a logged-out account left on the device (the shelf kept in memory and in the
     * cache) and goes back to the guest database.
     */
    object LocalDataCleaner {
        fun clearAll() {
            XsApp.getInstance().books.clear()
            CachePrefs.clearShujiaBooks()
            // Picks the helper from UserManager's login state again, so it switches to the common
            // database only if UserManager already reports no login.
            loadUserDB()
        }
    }
}
