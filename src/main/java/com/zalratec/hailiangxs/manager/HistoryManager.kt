/*
 * Handles reading-history records. Each local operation is passed straight to HistoryDao, and
 * syncWithServer wraps records and paging options into one HistoryRequest for BookApi.
 */
package com.zalratec.hailiangxs.manager

import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.History
import com.zalratec.hailiangxs.bean.HistoryRequest
import com.zalratec.hailiangxs.bean.HistoryResp
import com.zalratec.hailiangxs.dao.HistoryDao
import rx.Observable

object HistoryManager {
    fun saveOrUpdate(history : History?){
        if (history != null) {
            // A single record is wrapped in a list and saved with its own state_local, so this
            // matches saveOrUpdateSome for one record; a null record is ignored.
            HistoryDao.saveOrUpdateSome(listOf(history), history.state_local)
        }
    }

    fun hardDeleteAll(){
        return HistoryDao.hardDeleteAll()
    }

    fun saveOrUpdateSome(list: List<History>?, state: Int) {
        HistoryDao.saveOrUpdateSome(list, state)
    }

    fun getAll(): List<History> {
        return HistoryDao.getAll()
    }

    fun getDeleted(): List<History> {
        return HistoryDao.getDeleted()
    }

    fun getNew(): List<History> {
        return HistoryDao.getNew()
    }

    fun softDelete(bookId: Int?) {
        return HistoryDao.softDelete(bookId)
    }

    fun deleteSome(list: List<Int>?) {
        return HistoryDao.deleteSome(list)
    }

    fun softDeleteAll() {
        return HistoryDao.softDeleteAll()
    }

    /**
     * Every argument is optional; a bare call sends no posts or deletions and asks for page 1. The
     * Observable is returned as BookApi gives it, and nothing here subscribes to it.
     */
    fun syncWithServer(
        post: List<History>? = null,
        delete: List<History>? = null,
        page: Int? = 1,
        alldel: Int? = null
    ): Observable<HistoryResp> {
        return BookApi.getInstance().syncHistory(
            HistoryRequest(
                posts = post, dels = delete, page = page, alldel = alldel
            )
        )
    }
}
