/*
 * Singleton that passes reading-progress saves and per-book lookups to ReadScheduleDao and deletes
 * a book's progress record on request.
 */
package com.zalratec.hailiangxs.manager

import com.zalratec.hailiangxs.bean.support.BookReadScheduleBean
import com.zalratec.hailiangxs.dao.ReadScheduleDao

import java.io.IOException

object BookReadScheduleManager {

    /**
     * 保存书籍统计信息
     */
    fun saveReadProgress(bookReadScheduleBean: BookReadScheduleBean?) {
        ReadScheduleDao.saveReadProgress(bookReadScheduleBean)
    }

    /**
     * 根据书籍id获取书籍统计信息
     */
    fun getByBookId(bookId: Int?): BookReadScheduleBean? {
        return ReadScheduleDao.getByBookId(bookId)
    }


    /**
     * 删除书籍缓存
     */
    fun deleteCachedBook(bookId: Int) {
        try {
            // Only the progress record in ReadScheduleDao is removed, and this method touches no
            // cached files. An IOException is printed, not rethrown.
            ReadScheduleDao.remove(bookId)
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }
}
