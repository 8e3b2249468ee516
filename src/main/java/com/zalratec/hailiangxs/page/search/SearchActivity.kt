/*
 * Drives the search page from the box's text. An empty box shows the home list, other text fetches
 * suggestions, and a submitted search fetches books and saves the word to history. Each request
 * takes a number from seq, and its answer is dropped once a later request or a return to the home
 * list has bumped seq. showResults swaps the result list and empty view in, and showHome swaps
 * them out. Hot words are shown from the cache first, then refreshed from the server.
 */
package com.zalratec.hailiangxs.page.search

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.StatLabels
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.bean.WordsResp
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber

/**
 * Search: with an empty box the home list (hot words, history); typing lists suggestions
 * (SearchResultAdapter type 0); a search lists the books (type 1) with an ad row (type 2), or the
 * empty state when nothing matches.
 */
class SearchActivity : BaseActivity(), OnSearchListener {

    companion object {
        @JvmStatic
        fun start(activity: Activity?) {
            // A null activity starts nothing.
            activity?.startActivity(Intent(activity, SearchActivity::class.java))
        }

        @JvmStatic
        fun launch(activity: Activity?) = start(activity)
    }

    private lateinit var searchEt: EditText
    private lateinit var homeRv: RecyclerView
    private lateinit var resultRv: RecyclerView
    private lateinit var emptyView: View
    private lateinit var homeAdapter: SearchAdapter
    private lateinit var resultAdapter: SearchResultAdapter

    /** Set while a search fills the box, so no suggestions are asked for. */
    private var filling = false

    /** Counts the requests; only the answer to the latest one is shown. */
    private var seq = 0

    override fun getLayoutId() = R.layout.activity_search

    override fun getPageName() = StatLabels.SEARCH_PAGE

    /**
     * The lateinit fields are only set here, so initDatas and every listener rely on this having
     * run first.
     */
    override fun configViews() {
        searchEt = findViewById(R.id.mSearchEt)
        homeRv = findViewById(R.id.mSearchHomeRv)
        resultRv = findViewById(R.id.mSearchResultRv)
        emptyView = findViewById(R.id.mSearchEmptyView)
        homeAdapter = SearchAdapter(this, homeRv)
        homeAdapter.setOnSearchListener(this)
        homeRv.adapter = homeAdapter
        resultRv.layoutManager = LinearLayoutManager(this)
        resultAdapter = SearchResultAdapter(this, ArrayList())
        resultRv.adapter = resultAdapter

        findViewById<View>(R.id.mSearchBackIv).setOnClickListener { finish() }
        findViewById<View>(R.id.mSearchTv).setOnClickListener { searchBox() }
        // Returns true only for the search action, so other keyboard actions keep their default
        // handling.
        searchEt.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) searchBox()
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
        searchEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // While search(word, type) writes the word into the box, this watcher returns
                // early, so that write asks for no suggestions.
                if (filling) return
                val word = s.toString().trim()
                if (word.isEmpty()) showHome() else suggest(word)
            }
        })
    }

    override fun initDatas() {
        // The cached hot words and the stored history show at once; refreshHotWords replaces the
        // hot words later if the server answers with a result.
        homeAdapter.setHotWords(CachePrefs.getSearchHot()?.result)
        homeAdapter.setHistoryWords(CachePrefs.getSearchHistory())
        refreshHotWords()
    }

    private fun showHome() {
        // Bumping seq makes any suggestion or search answer still in flight stale, so it cannot
        // cover the home list when it arrives.
        seq++
        homeRv.visibility = View.VISIBLE
        resultRv.visibility = View.GONE
        emptyView.visibility = View.GONE
    }

    private fun showResults(word: String, rows: List<SearchResultEntity>, emptyText: String?) {
        homeRv.visibility = View.GONE
        resultAdapter.searchWord = word
        resultAdapter.replaceData(rows)
        // Suggestions pass a null emptyText, so when none come back neither the result list nor
        // the empty view is visible.
        resultRv.visibility = if (rows.isEmpty()) View.GONE else View.VISIBLE
        emptyView.visibility = if (rows.isEmpty() && emptyText != null) View.VISIBLE else View.GONE
        emptyView.findViewById<TextView>(R.id.tv_no_data).text = emptyText
    }

    /** The search button and the keyboard's search key: an empty box does not search. */
    private fun searchBox() {
        val word = searchEt.text.toString().trim()
        if (word.isNotEmpty()) search(word, 0)
    }

    private fun suggest(word: String) {
        val mine = ++seq
        BookApi.getInstance().getSearchSuggest(word).subscribe(object : ResponseSubscriber<WordsResp>() {
            override fun onSuccess(t: WordsResp?) {
                // Dropped if the box was cleared, retyped or searched after this request was sent.
                if (mine != seq) return
                showResults(word, t?.result.orEmpty().map { SearchResultEntity(0, wordBean = it) }, null)
            }
        })
    }

    /** Fills the box with the word (the history row's arrow); the suggestions follow. */
    override fun search(word: String) {
        // The watcher runs with filling off, so the word brings suggestions, or the home list when
        // it is blank.
        searchEt.setText(word)
        searchEt.setSelection(word.length)
    }

    override fun searchWithSource(word: String, source: Int) {
        // The source is not used; this is an ordinary search of type 0.
        search(word, 0)
    }

    /** Searches titles and authors (type 4: books of exactly this author) and saves the word. */
    fun search(word: String, type: Int) {
        // filling brackets only the setText so the watcher skips it; seq is taken afterwards, so
        // this search outdates any suggestion request still pending.
        filling = true
        searchEt.setText(word)
        searchEt.setSelection(word.length)
        filling = false
        val mine = ++seq
        saveHistory(word)
        XsApp.getInstance().trackEventWithLabel(StatLabels.SEARCH_KEYWORD, word)
        BookApi.getInstance().search(word, type, 1).subscribe(object : ResponseSubscriber<Books>() {
            override fun onSuccess(t: Books?) {
                if (mine != seq) return
                val rows = ArrayList<SearchResultEntity>()
                t?.result.orEmpty().forEach { rows.add(SearchResultEntity(1, book = it)) }
                // The ad row goes after the third book, or at the end when there are fewer: five
                // books put it at index 3, two books at index 2.
                if (rows.isNotEmpty()) rows.add(Math.min(3, rows.size), SearchResultEntity(2))
                else XsApp.getInstance().trackEventWithLabel(StatLabels.SEARCH_NO_RESULT, word)
                // The server's message, or else a fixed text, becomes the empty text; it is only
                // visible when no book came back.
                showResults(word, rows, t?.message ?: "没有找到相关书籍")
            }
        })
    }

    fun saveHistory(word: String) {
        CachePrefs.addSearchHistory(word)
        // The history is read back from storage after the add, so the home list shows the stored
        // list, not just the new word.
        homeAdapter.setHistoryWords(CachePrefs.getSearchHistory())
    }

    /** A hot word was tapped (its book opens): the word goes into the history. */
    fun onHotWordSelected(word: String?) {
        word?.let { saveHistory(it) }
    }

    override fun refreshHotWords() {
        BookApi.getInstance().getHotWords().subscribe(object : ResponseSubscriber<WordsResp>() {
            override fun onSuccess(t: WordsResp?) {
                // A missing result keeps the cached hot words as they are.
                if (t?.result == null) return
                CachePrefs.setSearchHot(t)
                homeAdapter.setHotWords(t.result)
            }
        })
    }
}
