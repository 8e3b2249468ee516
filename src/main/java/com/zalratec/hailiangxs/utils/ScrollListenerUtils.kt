/*
 * Reports which books and sections of a RecyclerView the user has seen, sending them as exposure
 * events through AdEventTracker. The listener methods replace every scroll listener on the view
 * with one that, each time scrolling stops, reads the visible position range from the layout
 * manager and passes it with the caller's data list to an upload method. The caller owns allMap,
 * which carries the positions (or book ids) already handled from one call to the next, so each one
 * is uploaded at most once while the same map is passed in. The upload methods collect book ids,
 * join them with listToString and send them under a section code built from the constants and tab
 * names; modes 8 and 12 are posted to EventBus instead.
 */
package com.zalratec.hailiangxs.utils

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import com.zalratec.hailiangxs.bean.BlockBean
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.bean.SrollUploadEvent
import com.zalratec.hailiangxs.page.main.MultiBooksEntity
import com.zalratec.hailiangxs.page.main.shucheng.ShuChengResultEntity
import org.greenrobot.eventbus.EventBus

/**
 * Shared through getInstance, which builds the instance on first call and reuses it after. The
 * class has no instance fields, so all tracking state lives in the maps that callers pass in.
 */
class ScrollListenerUtils {

    companion object Factory {
        private var sInstance: ScrollListenerUtils? = null

        /**
         * Section codes passed to AdEventTracker.uploadEvent. BOOK_MARQUEE also selects the
         * bookshelf path in scrollListener, and BOOK_RACK is the code for shelf books that are not
         * recommendations.
         */
        val BOOK_MARQUEE = "10001"
        val BOOK_RACK = "10002"
        val BOOK_RACK_SHELF = "10004"
        val LIKE = "50001"
        val PUSH_CLICK = "50002"
        val READ_HISTORY = "60001"
        val SEARCH_HOT = "60002"
        val SEARCH_RESULT = "60003"
        val SEE = "60004"

        fun getInstance(): ScrollListenerUtils {
            if (sInstance == null) {
                sInstance = ScrollListenerUtils()
            }
            return sInstance as ScrollListenerUtils
        }
    }


    /**
     * @param tabPosition 需要上报的栏目
     */
    fun scrollMultiListener(recyclerView: RecyclerView, dataList: List<*>, allMap: HashMap<Int, Int>, tabPosition: String) {
        // Clearing first keeps repeated calls from stacking listeners that would each upload the
        // same range. It also drops any listener added elsewhere on this view.
        recyclerView.clearOnScrollListeners()
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Only the change to idle triggers an upload, so a fling reports once when it
                // settles rather than on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {//停止滑动
                    uploadMultiLog(recyclerView, dataList, allMap, tabPosition)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    /**
     * @param tabPosition 需要上报的栏目
     */
    fun uploadMultiLog(recyclerView: RecyclerView, dataList: List<*>, allMap: HashMap<Int, Int>, tabPosition: String) {
        val list = ArrayList<Books.Book>()
        var range = IntArray(2)
        // If the layout manager is none of the three types, range stays {0, 0} and only position 0
        // is examined.
        when (recyclerView.layoutManager) {
            is LinearLayoutManager -> {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                range = findRangeLinear(layoutManager)
            }
            is GridLayoutManager -> {
                val gridLayoutManager = recyclerView.layoutManager as GridLayoutManager
                range = findRangeGrid(gridLayoutManager)
            }
            is StaggeredGridLayoutManager -> {
                val staggeredGridLayoutManager: StaggeredGridLayoutManager = recyclerView.layoutManager as StaggeredGridLayoutManager
                range = findRangeStaggeredGrid(staggeredGridLayoutManager)
            }
        }
        var hot = StringBuilder()
        var groupTitle: String = ""
        // A position goes into allMap before dataList is checked, so a position past the list end,
        // or -1 when nothing is laid out, is still marked as handled. For range {2, 5} with 2 and
        // 3 already in allMap, only 4 and 5 are processed.
        for (i in range[0]..range[1]) {
            if (!allMap.containsKey(i)) {
                allMap[i] = i
            } else {
                if (i == range[1]) break
                continue
            }
            if (dataList.size > i && i >= 0) {
                val it = dataList[i]
                when (it) {
                    is MultiBooksEntity -> {
                        val book = it.book
                        if (book != null) {
                            list.add(book)
                        }
                    }
                    is ShuChengResultEntity -> {
                        val book: Books.Book? = it.bookItem
                        val bean: BlockBean?
                        when {
                            book != null -> {
                                // groupTitle holds the title_right of the group whose book ids are
                                // being collected in hot. It is set by the first book-bearing item
                                // of each group.
                                if (hot.isEmpty()) {
                                    groupTitle = it.title_right
                                }
                            }
                            // Modes 8 and 12 are not uploaded here. An SrollUploadEvent carrying
                            // the mode is posted for an EventBus subscriber to handle.
                            it.type_mode == 8 -> {
                                EventBus.getDefault().post(SrollUploadEvent(it.type_mode))
                            }
                            it.type_mode == 12 -> {
                                EventBus.getDefault().post(SrollUploadEvent(it.type_mode))
                            }
                            // Sends event 9 under tabPosition plus title_right, and skips it when
                            // neeedUploadClick is set.
                            it.type_mode == 1 || it.type_mode == 2 -> {
                                if (!it.neeedUploadClick)
                                    AdEventTracker.uploadEvent(9, tabPosition + it.title_right)
                            }
                            it.type_mode == 3 -> {
                                if (!it.neeedUploadClick) {
                                    // The type ids of this mode's blocks are joined by commas, so
                                    // blocks with type_id 4 and 9 give "4,9". A missing list gives
                                    // an empty string.
                                    val beans = it.blockListMap[it.type_mode] ?: arrayListOf()
                                    var typeIds = ""
                                    beans.forEach {
                                        typeIds += "${it.type_id},"
                                    }
                                    if (typeIds.isNotEmpty()) {
                                        typeIds = typeIds.substring(0, typeIds.length - 1)
                                    }
                                    AdEventTracker.uploadEvent(9, tabPosition + it.title_right, typeIds = typeIds)
                                }
                            }
                            it.type_mode == 13 -> {
                                if (!it.neeedUploadClick) {
                                    bean = it.blockItem
                                    AdEventTracker.uploadEvent(9, tabPosition + it.title_right, typeIds = bean?.type_id.toString())
                                }
                            }
                        }
                        // Book ids are flushed as one upload when title_right changes, under the
                        // section they were collected for, before this item's book joins hot. The
                        // final group is flushed after the loop. hot is cleared after a flush so
                        // ids are never sent twice.
                        if (groupTitle != it.title_right && hot.isNotEmpty()) {
                            // Example: items A (title X, book 11), B (X, 12) and C (Y, 20). At C,
                            // groupTitle X differs from Y, so "11,12" is sent under tabPosition+X.
                            // Book 20 then starts the new hot and is sent under Y after the loop.
                            val hot_id = hot.substring(0, hot.length - 1)
                            AdEventTracker.uploadEvent(3, tabPosition + groupTitle, hot_id)
                            groupTitle = it.title_right
                            hot.setLength(0)
                        }
                        if (book != null) {
                            hot.append(book.book_id).append(",")
                        }

                    }
                }
            }
            if (i == range[1]) {
                break
            }
        }
        // Books from all visible MultiBooksEntity rows go out as one upload, and the last group of
        // hot under its section, once the whole visible range is handled.
        if (list.isNotEmpty()) {
            val book_id = listToString(list, "book_id")
            AdEventTracker.uploadEvent(3, tabPosition, book_id)
        }
        if (hot.isNotEmpty()) {
            val hot_id = hot.substring(0, hot.length - 1)
            AdEventTracker.uploadEvent(3, tabPosition + groupTitle, hot_id)
        }
    }

    /**
     * @param position 上报的栏目
     */
    fun scrollListener(recyclerView: RecyclerView, dataList: List<Books.Book>, allMap: HashMap<Int, Int>, position: String) {
        // Like scrollMultiListener, this replaces every scroll listener on the view before adding
        // its own.
        recyclerView.clearOnScrollListeners()
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {//停止滑动
                    var range = IntArray(2)
                    when (recyclerView.layoutManager) {
                        is LinearLayoutManager -> {
                            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                            range = findRangeLinear(layoutManager)
                        }
                        is GridLayoutManager -> {
                            val gridLayoutManager = recyclerView.layoutManager as GridLayoutManager
                            range = findRangeGrid(gridLayoutManager)
                        }
                        is StaggeredGridLayoutManager -> {
                            val staggeredGridLayoutManager: StaggeredGridLayoutManager = recyclerView.layoutManager as StaggeredGridLayoutManager
                            range = findRangeStaggeredGrid(staggeredGridLayoutManager)
                        }
                    }
                    // Bookshelf recommendations go through uploadLogShuJiaRecommend, which skips
                    // repeats by book_id. Every other section skips repeats by position, in
                    // uploadLog.
                    if (position == BOOK_MARQUEE) {
                        uploadLogShuJiaRecommend(range, dataList, allMap, position)
                    } else {
                        uploadLog(range, dataList, allMap, position)
                    }

                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })

        // The bookshelf is also reported once straight away, without waiting for a scroll. This
        // path casts to GridLayoutManager, so the view must use one (or a subclass), or the cast
        // throws ClassCastException.
        if (position == BOOK_MARQUEE) {
            val layoutManager = recyclerView.layoutManager as GridLayoutManager
            val range = findRangeGrid(layoutManager)
            uploadLogShuJiaRecommend(range, dataList, allMap, position)
        }
    }

    /**
     * Sends the ids of books at visible positions not yet in allMap as one event under position.
     * For range {3, 6} with 3 and 4 already recorded, the books at 5 and 6 go out as "id5,id6"
     * when the loop reaches 6. A reversed range runs no iterations and uploads nothing.
     */
    fun uploadLog(array: IntArray, dataList: List<Books.Book>, allMap: HashMap<Int, Int>, position: String) {
        val list = ArrayList<Books.Book>()
        var foundNew: Boolean = false
        for (i in array[0]..array[1]) {
            if (!allMap.containsKey(i)) {
                allMap[i] = i
                if (dataList.size > i && i >= 0) {
                    list.add(dataList[i])
                }
                foundNew = true
            }
            if (foundNew && i == array[1] && list.isNotEmpty()) {
                val book_id = listToString(list, "book_id")
                AdEventTracker.uploadEvent(3, position, book_id)
            }
            if (i == array[1]) {
                break
            }
        }
    }


    /**
     * The map is keyed by book_id, not by position, so a book already reported is skipped even if
     * it shows up at another position. The range is inclusive and kept within dataList: before the
     * next layout it can still hold the positions of a longer list, or -1 when nothing is laid out.
     */
    fun uploadLogShuJiaRecommend(array: IntArray, dataList: List<Books.Book>, allMap: HashMap<Int, Int>, position: String) {
        val marqueeBooks = ArrayList<Books.Book>()
        val rackBooks = ArrayList<Books.Book>()
        for (i in maxOf(array[0], 0)..minOf(array[1], dataList.size - 1)) {
            if (!allMap.containsKey(dataList[i].book_id)) {
                allMap[dataList[i].book_id] = i
            } else {
                continue
            }
            // Books with is_recommend 1 are reported under BOOK_MARQUEE and the rest under
            // BOOK_RACK. A rack entry with book_id 0 or less is left out of both but is still
            // marked in allMap. For example, ids 5 (recommended), 8 and 0 send "5" and "8".
            if (dataList[i].is_recommend == 1) {
                marqueeBooks.add(dataList[i])
            } else {
                if (dataList[i].book_id > 0) {
                    rackBooks.add(dataList[i])
                }
            }
        }
        if (marqueeBooks.isNotEmpty()) {
            val book_id = listToString(marqueeBooks, "book_id")
            AdEventTracker.uploadEvent(3, BOOK_MARQUEE, book_id)
        }
        if (rackBooks.isNotEmpty()) {
            val book_id = listToString(rackBooks, "book_id")
            AdEventTracker.uploadEvent(3, BOOK_RACK, book_id)
        }

    }

    fun findRangeLinear(manager: LinearLayoutManager): IntArray {
        return intArrayOf(manager.findFirstVisibleItemPosition(), manager.findLastVisibleItemPosition())
    }

    fun findRangeGrid(manager: GridLayoutManager): IntArray {
        return intArrayOf(manager.findFirstVisibleItemPosition(), manager.findLastVisibleItemPosition())
    }

    private fun findRangeStaggeredGrid(manager: StaggeredGridLayoutManager): IntArray {
        // Each array gets one slot per span, which the manager fills with that span's first or
        // last visible position.
        val startPositions = IntArray(manager.spanCount)
        val endPositions = IntArray(manager.spanCount)
        manager.findFirstVisibleItemPositions(startPositions)
        manager.findLastVisibleItemPositions(endPositions)
        return findRange(startPositions, endPositions)
    }

    // Smallest first and largest last position over all spans
    private fun findRange(startPos: IntArray, endPos: IntArray): IntArray {
        // Spans starting at {4, 2, 5} and ending at {9, 11, 10} give {2, 11}. With a single span
        // both loops run no iterations, and that span's own pair is returned.
        var from = startPos[0]
        var to = endPos[0]
        for (i in 1..startPos.size - 1) {
            if (from > startPos[i]) {
                from = startPos[i]
            }
        }
        for (i in 1..endPos.size - 1) {
            if (to < endPos[i]) {
                to = endPos[i]
            }
        }
        return intArrayOf(from, to)
    }

    /**
     * Joins the chosen field of each book with commas and no trailing comma, so ids 7 and 12 give
     * "7,12". An empty list gives an empty string. A type other than the three names leaves each
     * value empty, so two books give ",".
     */
    fun listToString(list: List<Books.Book>, type: String): String {
        if (list.isEmpty()) {
            return ""
        }
        val builder = StringBuilder()
        val size = list.size
        for (index in 0 until size) {
            var value = ""
            when (type) {
                "book_id" -> {
                    value = list[index].book_id.toString()
                }
                "book_name" -> {
                    value = list[index].book_name
                }
                "category_name" -> {
                    value = list[index].category_name
                }
            }
            builder.append(value)
            builder.append(",")
        }
        return builder.toString().substring(0, builder.toString().length - 1)
    }

}
