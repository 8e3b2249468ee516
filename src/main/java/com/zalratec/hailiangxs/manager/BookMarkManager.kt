/*
 * Singleton that forwards bookmark saving, checks by book id and description, listing and removal
 * to BookMarkDao, adding no logic of its own.
 */
package com.zalratec.hailiangxs.manager

import com.zalratec.hailiangxs.bean.support.BookMarkBean
import com.zalratec.hailiangxs.dao.BookMarkDao

object BookMarkManager {

    /**
     * 保持书签
     */
    fun saveBookMark(bookMarkBean: BookMarkBean?) {
        BookMarkDao.saveBookMark(bookMarkBean)
    }

    /**
     * 是否已经添加书签
     */
    fun hasBookMark(bookId: Int?, desc: String?): Boolean {
        return BookMarkDao.hasBookMark(bookId, desc)
    }

    /**
     * 获取书签列表
     */
    fun getBookMarks(bookId: Int?): List<BookMarkBean> {
        return BookMarkDao.getBookMarks(bookId)
    }

    /**
     * 删除
     */
    fun remove(bookId: Int) {
        // Removal is keyed by book id alone, unlike hasBookMark, which also matches a description.
        BookMarkDao.remove(bookId)
    }
}
