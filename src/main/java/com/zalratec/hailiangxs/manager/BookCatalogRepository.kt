package com.zalratec.hailiangxs.manager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.BookCatalogs
import com.zalratec.hailiangxs.utils.FileUtils
import rx.Observable
import java.io.File

/**
 * A book's catalogue and chapter texts. What BookApi gave is kept on disk in the book's folder
 * (StoragePaths.bookDir/<bookId>: catalog.json and <chapter>.txt), so a read book opens offline
 * and the listen screen can list its chapters without a request.
 */
class BookCatalogRepository private constructor() {

    /** The catalogue kept on disk; empty when the book's catalogue was never fetched. */
    fun getCatalogs(bookId: Int): List<BookCatalogs.BookCatalog> {
        val file = catalogFile(bookId)
        if (!file.exists()) return emptyList()
        // A read or parse failure, or a file holding JSON null, gives an empty list, the same as
        // no file. loadCatalogs then fetches from the server again.
        return try {
            Gson().fromJson<List<BookCatalogs.BookCatalog>>(file.readText(), object : TypeToken<List<BookCatalogs.BookCatalog>>() {}.type)
                    ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /** Fetches the catalogue from the server and keeps it on disk. */
    fun fetchCatalogs(bookId: Int): Observable<List<BookCatalogs.BookCatalog>> =
            BookApi.getInstance().getCatalog(bookId).map { resp ->
                val list = resp.result ?: emptyList()
                // An empty answer is not written, so a later loadCatalogs asks the server again.
                if (list.isNotEmpty()) catalogFile(bookId).writeText(Gson().toJson(list))
                list
            }

    /** The cached catalogue when there is one, else the server's. */
    fun loadCatalogs(bookId: Int): Observable<List<BookCatalogs.BookCatalog>> {
        val cached = getCatalogs(bookId)
        // A non-empty cached catalogue is never refreshed here. Only fetchCatalogs replaces it.
        return if (cached.isNotEmpty()) Observable.just(cached) else fetchCatalogs(bookId)
    }

    /** The chapter's text kept on disk, or null. */
    fun getChapter(bookId: Int, chapter: Int): String? =
            chapterFile(bookId, chapter).takeIf { it.exists() }?.readText()

    /** The chapter's text: from disk when kept, else from the server, then kept. */
    fun loadChapter(bookId: Int, chapter: Int): Observable<String> {
        getChapter(bookId, chapter)?.let { return Observable.just(it) }
        return BookApi.getInstance().getChapter(bookId, chapter).map { resp ->
            val text = resp.result?.content ?: ""
            // Empty text is returned but not kept, so the next call asks the server again.
            if (text.isNotEmpty()) chapterFile(bookId, chapter).writeText(text)
            text
        }
    }

    private fun catalogFile(bookId: Int) = File(FileUtils.getBookDir(bookId), "catalog.json")

    /**
     * The file is named by the chapter number, e.g. chapter 12 is kept in 12.txt.
     */
    private fun chapterFile(bookId: Int, chapter: Int) = File(FileUtils.getBookDir(bookId), "$chapter.txt")

    companion object {
        private val instance = BookCatalogRepository()

        @JvmStatic
        fun getInstance(): BookCatalogRepository = instance
    }
}
