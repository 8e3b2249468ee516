/*
 * Shows the shelf books for editing and keeps the checked ones in a set, reporting the set's size
 * to the SelectionListener after a tap or a deletion. setData replaces the rows and drops checks
 * on books no longer listed. deleteSelected sends the chosen ids to the server. Only when the
 * reply's code counts as success does it update the app-wide shelf list and its cached copy,
 * redraw from that list and post the shelf refresh events. The activity's loading indicator is
 * shown for the duration of the request.
 */
package com.zalratec.hailiangxs.page.bookshelfedit

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.BaseBean
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.manager.BusEventTracker
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.utils.AppUtils
import com.zalratec.hailiangxs.utils.ToastUtils
import com.zalratec.hailiangxs.utils.image.ImageLoader

/**
 * The shelf's books with a check box each; a tap toggles the book. deleteSelected removes the
 * selected books from the server shelf, then from the app's shelf and its cache.
 */
class BookShelfEditAdapter(private val activity: BaseActivity) : RecyclerView.Adapter<BookShelfEditAdapter.Holder>() {

    interface SelectionListener {
        fun onSelectionChanged(selectCount: Int)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    private val books = mutableListOf<Books.Book>()
    /**
     * Membership uses Books.Book's equals and hashCode, and so does removeAll on the app's list in
     * deleteSelected.
     */
    private val selected = mutableSetOf<Books.Book>()
    private var listener: SelectionListener? = null

    fun setSelectionListener(l: SelectionListener) {
        listener = l
    }

    fun setData(list: List<Books.Book>) {
        books.clear()
        books.addAll(list)
        // Keeps checks only on books still listed, so the count never exceeds books.size. For
        // example, 3 checked with one of them gone from the new list leaves 2.
        selected.retainAll(books)
        notifyDataSetChanged()
    }

    fun getSelectedCount() = selected.size

    /**
     * False on an empty shelf, so 0 checked of 0 books does not count as all selected.
     */
    fun isAllSelected() = books.isNotEmpty() && selected.size == books.size

    /**
     * Neither selectAll nor unselectAll calls the listener; the caller reads getSelectedCount
     * itself.
     */
    fun selectAll() {
        selected.addAll(books)
        notifyDataSetChanged()
    }

    fun unselectAll() {
        selected.clear()
        notifyDataSetChanged()
    }

    fun deleteSelected() {
        if (selected.isEmpty()) return
        // This snapshot is taken before the request, so taps made while it runs don't change which
        // books are removed afterwards.
        val gone = selected.toList()
        activity.showLoading()
        // The ids go as one string, for example books 12, 34 and 56 become "[12,34,56]".
        BookApi.getInstance().delShelf(gone.joinToString(",", "[", "]") { it.book_id.toString() })
            .subscribe(object : ResponseSubscriber<BaseBean>() {
                override fun onSuccess(t: BaseBean?) {
                    if (AppUtils.isSuccess(t?.code)) {
                        XsApp.getInstance().books.removeAll(gone)
                        CachePrefs.setShujiaBooks(XsApp.getInstance().books)
                        // Only the snapshot is unchecked. Books checked during the request stay
                        // checked if they are still on the shelf.
                        selected.removeAll(gone)
                        setData(XsApp.getInstance().books)
                        listener?.onSelectionChanged(selected.size)
                        BusEventTracker.refreshShelf()
                        ToastUtils.show("已移出书架")
                    } else {
                        ToastUtils.show(t?.message)
                    }
                }

                override fun onFail(message: String?) {
                    ToastUtils.show("移出书架失败")
                }

                // Closes the loading indicator opened at the start of deleteSelected.
                override fun onFinish(success: Boolean, t: BaseBean?, e: Throwable?) {
                    activity.hideLoading()
                }
            })
    }

    override fun getItemCount() = books.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_bookshelf_edit, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val book = books[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tvEditName).text = book.book_name
        ImageLoader.loadImage(view.findViewById<ImageView>(R.id.ivEditCover), book.book_cover)
        view.findViewById<CheckBox>(R.id.cbEdit).isChecked = book in selected
        // Toggles the book: remove returns false when it was not checked, and then it is added.
        // adapterPosition is read at tap time, so it matches the row's current place.
        view.setOnClickListener {
            if (!selected.remove(book)) selected.add(book)
            notifyItemChanged(holder.adapterPosition)
            listener?.onSelectionChanged(selected.size)
        }
    }
}
