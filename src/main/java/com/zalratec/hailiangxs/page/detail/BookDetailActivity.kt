/*
 * Detail screen for one book, identified by the id in the intent. configViews builds the list with
 * the inflated header and wires the shelf and read buttons. initDatas sends its requests together:
 * the detail, which in turn starts the similar-books request for its category, one page from
 * changeBookList, and the hot and new comments. The loaded book is kept in book, and both buttons
 * do nothing until it is set. A RefreshCommentEvent for the same book id sends both comment
 * requests again.
 */
package com.zalratec.hailiangxs.page.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.BookResp
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.bean.GetCommentsResp
import com.zalratec.hailiangxs.bean.MultiBooksResp
import com.zalratec.hailiangxs.bean.support.RefreshCommentEvent
import com.zalratec.hailiangxs.page.read.ReadActivity
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.utils.AppUtils
import com.zalratec.hailiangxs.utils.ToastUtils
import com.zalratec.hailiangxs.utils.image.ImageLoader
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Book detail: the header (cover, title, author, category, status, brief) from the server, the
 * shelf and read buttons, and below it DetailAdapter's recommendations and comments.
 */
class BookDetailActivity : BaseActivity() {

    /** Callers open it as start, launch, open, launcher(...), launcher.launch and BookDetailLauncher.start. */
    companion object BookDetailLauncher {
        /**
         * Extra keys; getLayoutId reads them back with 0 and "" as the defaults.
         */
        const val BOOK_ID = "book_id"
        const val SOURCE = "from_source"

        /**
         * This field holds the companion itself, so Java callers can write launcher.start(...) and
         * Kotlin callers launcher(...).
         */
        @JvmField
        val launcher = this

        @JvmStatic
        @JvmOverloads
        fun start(context: Context?, bookId: Int, source: String? = "") {
            // With a null context nothing is started.
            context ?: return
            val intent = Intent(context, BookDetailActivity::class.java).putExtra(BOOK_ID, bookId).putExtra(SOURCE, source ?: "")
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
            // otherwise startActivity throws.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        @JvmOverloads
        fun launch(context: Context?, bookId: Int, source: String? = "") = start(context, bookId, source)

        fun open(context: Context?, bookId: Int, source: String? = "") = start(context, bookId, source)

        /**
         * invoke makes the companion callable like a function, for example
         * BookDetailLauncher(context, id) or launcher(context, id, source).
         */
        operator fun invoke(context: Context?, bookId: Int, source: String? = "") = start(context, bookId, source)
    }

    private var bookId = 0
    private var source = ""
    private var book: Books.Book? = null
    private lateinit var adapter: DetailAdapter
    private lateinit var header: View
    private lateinit var addShelfTv: TextView

    /**
     * A missing id leaves bookId at 0, and a missing or null source becomes "".
     */
    override fun getLayoutId(): Int {
        bookId = intent.getIntExtra(BOOK_ID, 0)
        source = intent.getStringExtra(SOURCE) ?: ""
        return R.layout.activity_book_detail
    }

    override fun getPageName(): String = "书籍详情页"

    override fun configViews() {
        val rv = findViewById<RecyclerView>(R.id.mDetailRv)
        adapter = DetailAdapter(this, bookId, rv)
        header = LayoutInflater.from(this).inflate(R.layout.view_detail_header, rv, false)
        adapter.setHeader(header)
        rv.adapter = adapter
        addShelfTv = findViewById(R.id.mAddShelfTv)
        addShelfTv.setOnClickListener {
            // Does nothing until the detail request has set book, and does nothing for a book
            // already on the shelf.
            val b = book ?: return@setOnClickListener
            if (inShelf()) return@setOnClickListener
            AppUtils.joinShelf(this, b, source, object : AppUtils.ShelfCallBack {
                // Whatever result comes back, the label is worked out again from the shelf list.
                override fun onResult(result: Int) = showShelfState()
            })
        }
        findViewById<View>(R.id.mReadTv).setOnClickListener {
            // Does nothing until the detail has loaded.
            book?.let { ReadActivity.start2(this, it, source) }
        }
    }

    override fun initDatas() {
        BookApi.getInstance().getNovelDetail(bookId).subscribe(object : ResponseSubscriber<BookResp>() {
            override fun onSuccess(t: BookResp?) {
                val b = t?.result
                // With no result, the server's message is shown, and the header, shelf label and
                // similar list stay as they were.
                if (b == null) {
                    ToastUtils.show(t?.message)
                    return
                }
                book = b
                showHeader(b)
                // The similar-books request needs the category, so it starts only after the detail
                // arrives. categoryId is stored on the adapter first and then read back for the
                // call.
                adapter.categoryId = b.category_id
                BookApi.getInstance().getMultiBooks(bookId, adapter.categoryId).subscribe(object : ResponseSubscriber<MultiBooksResp>() {
                    override fun onSuccess(t: MultiBooksResp?) = adapter.setSimilarData(t?.result)
                })
            }

            override fun onFail(message: String?) = ToastUtils.show(message)
        })
        // Page 1 here; "换一换" goes on from page 2.
        val params = hashMapOf("type_id" to "11", "count" to "3", "pn" to "1")
        // Sent at the same time as the detail request, not after it. Its result fills its own
        // adapter section whichever request finishes first.
        BookApi.getInstance().changeBookList(params).subscribe(object : ResponseSubscriber<MultiBooksResp>() {
            override fun onSuccess(t: MultiBooksResp?) = adapter.setAllLookData(t?.result)
        })
        loadComments()
    }

    private fun loadComments() {
        BookApi.getInstance().getHotComments(bookId).subscribe(object : ResponseSubscriber<GetCommentsResp>() {
            override fun onSuccess(t: GetCommentsResp?) {
                // Only code 200 replaces the list; any other reply leaves the shown comments
                // unchanged.
                if (t?.code == 200) adapter.setHotComments(t.rows)
            }
        })
        BookApi.getInstance().getNewComments(bookId, 0).subscribe(object : ResponseSubscriber<GetCommentsResp>() {
            override fun onSuccess(t: GetCommentsResp?) {
                if (t?.code == 200) adapter.setNewComments(t.rows)
            }
        })
    }

    private fun showHeader(b: Books.Book) {
        ImageLoader.loadImage(header.findViewById<ImageView>(R.id.mDetailCoverIv), b.book_cover)
        header.findViewById<TextView>(R.id.mDetailNameTv).text = b.book_name
        header.findViewById<TextView>(R.id.mDetailAuthorTv).text = b.author_name
        header.findViewById<TextView>(R.id.mDetailCateTv).text = b.category_name
        // book_is_action true shows 完结, false shows 连载.
        header.findViewById<TextView>(R.id.mDetailStatusTv).text = if (b.book_is_action) "完结" else "连载"
        header.findViewById<TextView>(R.id.mDetailBriefTv).text = b.book_brief
        showShelfState()
    }

    /**
     * contains checks the app-wide shelf list using Books.Book's equals.
     */
    private fun inShelf() = book != null && XsApp.getInstance().books.contains(book!!)

    private fun showShelfState() {
        addShelfTv.text = if (inShelf()) "已加入书架" else "加入书架"
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the shelf state on return, so a change to the shelf list made elsewhere shows
        // here. This is skipped before the detail has loaded, when inShelf is false anyway.
        if (book != null) showShelfState()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshComment(event: RefreshCommentEvent) {
        // Events for other books are ignored. For this book, both comment requests are sent again.
        if (event.bookId == bookId) loadComments()
    }
}
