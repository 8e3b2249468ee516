/*
 * Lists a book's chapters for the listening screen and marks the chapter being read aloud with an
 * icon and the primary text colour. setData replaces the list and the current chapter, and
 * setCurrentChapter moves the mark by redrawing only two rows. Tapping a row posts a SpeakEvent
 * with that row's chapter number on the default EventBus. currentChapter is 1-based and compared
 * with the row position, so chapter 3 marks position 2.
 */
package com.zalratec.hailiangxs.page.read.listen

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.bean.BookCatalogs
import com.zalratec.hailiangxs.bean.SpeakEvent
import org.greenrobot.eventbus.EventBus

class ListenBookAdapter(private val context: BaseActivity) : RecyclerView.Adapter<ListenBookAdapter.VH>() {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    private val datas:MutableList<BookCatalogs.BookCatalog> = ArrayList()
    private var bookId :Int = 0
    private var currentChapter :Int = 0

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bindData(datas[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
       return VH(layoutInflater.inflate(R.layout.lt_listen_book,parent,false))
    }

    override fun getItemCount(): Int {
      return  datas.size
    }

    fun setData(id:Int, current:Int, list:List<BookCatalogs.BookCatalog>) {
        datas.clear()
        datas.addAll(list)
        bookId = id
        currentChapter = current
        notifyDataSetChanged()
    }

    /**
     * Redraws the old row before the value changes and the new row after it, so moving from 3 to 5
     * refreshes positions 2 and 4.
     */
    fun setCurrentChapter(curr:Int) {
        notifyItemChanged(currentChapter-1)
        currentChapter = curr
        notifyItemChanged(curr-1)
    }

    /**
     * Unlike the mark, this matches catalog index against currentChapter; it gives -1 for an empty
     * list and 0 when no row matches.
     */
    fun getCurrentPosition():Int {
        if (datas.isEmpty()) return -1
        for (i in datas.indices) {
            if (datas[i].index == currentChapter) {
                return i
            }
        }
       return 0
    }


    inner class VH(view: View?) :RecyclerView.ViewHolder(view),View.OnClickListener {

        init {
            view?.setOnClickListener(this)
        }
        var catalog:BookCatalogs.BookCatalog? = null
        var chapterText: TextView? = view?.findViewById(R.id.tvTocItem)
        var listenIcon: ImageView? = view?.findViewById(R.id.ivListen)

        fun bindData(bookCatalog: BookCatalogs.BookCatalog?) {
            bookCatalog?.let {
                catalog = it
                chapterText?.text = it.chapter_name

                // adapterPosition is 0-based while currentChapter is 1-based, hence the -1.
                if (currentChapter-1 == adapterPosition) {
                    listenIcon?.visibility = View.VISIBLE
                    chapterText?.setTextColor(ContextCompat.getColor(context,R.color.colorPrimary))
                } else {
                    listenIcon?.visibility = View.GONE
                    chapterText?.setTextColor(ContextCompat.getColor(context,R.color._A9A9A9))
                }
            }
        }

        override fun onClick(v: View?) {
            // A row bound with a null catalog ignores taps.
            if (catalog == null) return
            // Sends the 1-based chapter number, so a tap on position 4 asks for chapter 5.
            EventBus.getDefault().post(SpeakEvent(101,adapterPosition+1))
            context.showLoading(false)
        }
    }
}
