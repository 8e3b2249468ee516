/*
 * Lists news rows of one kind, chosen by the "type" argument (0, 1 or 2) that NewsActivity sets to
 * the tab index. initData must run before anything else here: it reads type, binds RecordAdapter
 * to mRecyclerView with an empty-data view, hooks refresh and load-more, and fills the adapter.
 * RecordAdapter reads the fragment's type field for every row and hides different icons for each
 * type.
 */
package com.zalratec.hailiangxs.page.news

import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalratec.hailiangxs.BaseFragment
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.utils.image.ImageLoader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.view_recyclerview.*

class NewsFragment : BaseFragment() {


    private var type: Int = 0
    private var currentPage = 1
    private lateinit var mAdapter: RecordAdapter


    override fun getLayoutId(): Int {
        return R.layout.view_recyclerview
    }

    override fun initData() {
        // Falls back to 0 when the arguments bundle is missing.
        type = arguments?.getInt("type") ?: 0

        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = RecordAdapter()
        // Binding before setEmptyView gives the adapter the RecyclerView it shows the empty view
        // in.
        mAdapter.bindToRecyclerView(mRecyclerView)
        val emptyView = LayoutInflater.from(context).inflate(
            R.layout.view_no_data,
            null
        )
        emptyView.findViewById<TextView>(R.id.tv_no_data).setText("您还没有记录哦~")
        mAdapter.setEmptyView(
            emptyView
        )
        mRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A refresh resets paging to the first page before loading.
                currentPage = 1
                loadData(currentPage)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                //加载数据
                loadData(currentPage + 1)

            }
        })
        // Four empty strings produce four rows through convert, so the list is not empty at start.
        mAdapter.replaceData(arrayListOf("", "", "", ""))
    }


    private fun loadData(pageIndex: Int) {
        // Both indicators are ended, so the call stops whichever gesture started it.
        mRefresh.finishRefresh()
        mRefresh.finishLoadMore()

    }

    inner class RecordAdapter :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_news) {
        override fun convert(helper: BaseViewHolder, item: String) {
            // The name text shows the type number, for example "2" on the third tab.
            helper.setText(R.id.nameTv, type.toString())
            val head = helper.getView<ImageView>(R.id.headImg)
            val moreImg = helper.getView<ImageView>(R.id.moreImg)


            val likeImg = helper.getView<ImageView>(R.id.likeImg)
            val typeTv = helper.getView<TextView>(R.id.typeTv)

            // Type 0 loads the message icon into the avatar and hides the like icon and the type
            // label. Type 1 hides the more icon and the label. Type 2 hides the more and like
            // icons. Any other value leaves every view as inflated.
            when (type) {
                0 -> {
                    ImageLoader.load(head, R.drawable.ic_news_msg)
                    likeImg.visibility = View.GONE
                    typeTv.visibility = View.GONE
                }
                1 -> {
                    moreImg.visibility = View.GONE
                    typeTv.visibility = View.GONE
                }
                2 -> {
                    moreImg.visibility = View.GONE
                    likeImg.visibility = View.GONE
                }


            }


        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
