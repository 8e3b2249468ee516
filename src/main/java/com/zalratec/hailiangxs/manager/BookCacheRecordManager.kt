/*
 * Singleton over BookCacheRecordDao and FileUtils for per-book cache records. Saving and lookup by
 * book id go straight to the DAO. Listing fills each record's size from its folder on disk, and
 * deletion removes the DAO record and then the book's directory.
 */
package com.zalratec.hailiangxs.manager

import com.zalratec.hailiangxs.bean.support.BookCacheRecord
import com.zalratec.hailiangxs.dao.BookCacheRecordDao
import com.zalratec.hailiangxs.utils.FileUtils

import java.io.IOException

object BookCacheRecordManager {

    /**
     * 存入书籍缓存信息
     */
    fun saveOrInsert(bookCacheRecord: BookCacheRecord?) {
        BookCacheRecordDao.saveOrInsert(bookCacheRecord)
    }

    /**
     * 根据书籍id获取书籍缓存信息
     */
    fun getByBookId(bookId: Int?): BookCacheRecord? {
        return BookCacheRecordDao.getByBookId(bookId)
    }

    /**
     * 获取所有缓存
     */
    fun getBookCacheInfos(): List<BookCacheRecord> {
        val list = BookCacheRecordDao.getAll()
        for (info in list) {
            val file = FileUtils.getBookDir(info.bookId)
            // Size is recomputed on every call by walking all files under the book's directory,
            // and it overwrites the size held on each returned record.
            val size = FileUtils.getFolderSize(FileUtils.getAllFiles(file.absolutePath))
            info.size = size
        }
        return list
    }

    /**
     * 删除书籍缓存
     */
    fun deleteCachedBook(bookId: Int) {
        try {
            // Record removal runs before file deletion. An IOException from either step is printed
            // and swallowed, and any step after it is skipped.
            BookCacheRecordDao.remove(bookId)
            FileUtils.deleteFile(FileUtils.getBookDir(bookId))
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

}
