/*
 * Builds the store tab's layout in code: a header with a title and a search button, a TabLayout,
 * and a ViewPager with one SexFragment page per channel. onCreate builds the views, attaches
 * ChannelAdapter and then loads the channel list. A successful answer with a result is cached and
 * shown; anything else shows the cached list. ChannelAdapter reads the shared channels field, so
 * showChannels replaces that field before notifying the adapter, then moves to the page that
 * matches the stored gender.
 */
package com.zalratec.hailiangxs.page.main.shucheng

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.gyf.barlibrary.ImmersionBar
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.StatLabels
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.MyChannelResp
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.page.main.view.ContentView
import com.zalratec.hailiangxs.page.search.SearchActivity
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.utils.AppUtils

/**
 * Store (书城) tab: a header with search, then one SexFragment page per store channel. The
 * channels come from the server and are cached for offline use; the page of the stored reading
 * gender is shown first.
 */
class ShuChengView(context: Context) : ContentView(context) {
    /**
     * Starts empty, so the pager has no pages until a list arrives.
     */
    private var channels: List<MyChannelResp.Channel> = ArrayList()
    private val tabLayout = TabLayout(context)
    /**
     * The pager's pages are built by ChannelAdapter from channels.
     */
    private val viewPager = ViewPager(context)
    private lateinit var pagerAdapter: ChannelAdapter

    override fun getPageName(): String = StatLabels.STORE_PAGE

    override fun initStatusBar() {
        ImmersionBar.with(context as Activity).transparentStatusBar().fitsSystemWindows(false).statusBarDarkFont(true).init()
    }

    override fun onCreate() {
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.WHITE)
        val header = LinearLayout(context)
        header.gravity = Gravity.CENTER_VERTICAL
        header.setPadding(dp(16), 0, dp(4), 0)
        val title = TextView(context)
        title.text = StatLabels.TAB_STORE
        title.textSize = 18f
        title.setTextColor(Color.parseColor("#333333"))
        header.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        val search = ImageView(context)
        search.id = R.id.ivSeachWord
        search.setImageResource(R.drawable.ic_search)
        search.scaleType = ImageView.ScaleType.FIT_CENTER
        search.setPadding(dp(8), dp(8), dp(8), dp(8))
        search.setOnClickListener {
            XsApp.getInstance().trackEventWithLabel(StatLabels.STORE_PAGE, StatLabels.STORE_SEARCH)
            SearchActivity.launch(context as Activity)
        }
        // The "搜索" label sits centred on top of the icon, inside a 48dp square frame.
        val searchBox = FrameLayout(context)
        searchBox.addView(search, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val searchWord = TextView(context)
        searchWord.text = "搜索"
        searchWord.textSize = 11f
        searchWord.setTextColor(Color.WHITE)
        searchBox.addView(searchWord, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        header.addView(searchBox, LinearLayout.LayoutParams(dp(48), dp(48)))
        root.addView(header, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)))
        root.addView(tabLayout, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)))
        // Height 0 with weight 1 lets the pager fill whatever is left below the 48dp header and
        // the 44dp tabs.
        root.addView(viewPager, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        addView(root, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        // The context must be a BaseActivity; any other context throws ClassCastException here.
        pagerAdapter = ChannelAdapter((context as BaseActivity).getSupportFragmentManager())
        viewPager.adapter = pagerAdapter
        // The tabs are built from getPageTitle and are rebuilt each time the adapter is notified.
        tabLayout.setupWithViewPager(viewPager)
        loadChannels()
    }

    /**
     * Converts dp to pixels with the screen density. For example, 48dp at density 2.0 is 96px,
     * truncated by toInt.
     */
    private fun dp(v: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v.toFloat(), resources.displayMetrics).toInt()

    private fun loadChannels() {
        BookApi.getInstance().getMyChannel().subscribe(object : ResponseSubscriber<MyChannelResp>() {
            override fun onSuccess(resp: MyChannelResp?) {
                // Caching needs both a success code and a non-null result. Anything less falls
                // back to the cached list.
                if (AppUtils.isSuccess(resp?.code) && resp?.result != null) {
                    CachePrefs.setMyChannel(resp)
                    showChannels(resp.result)
                } else {
                    showChannels(CachePrefs.getMyChannel().result)
                }
            }

            override fun onFail(message: String?) {
                showChannels(CachePrefs.getMyChannel().result)
            }
        })
    }

    private fun showChannels(list: List<MyChannelResp.Channel>?) {
        // A null or empty list keeps the current pages, so a failed first load with nothing cached
        // leaves the pager empty.
        if (list == null || list.isEmpty()) return
        channels = list
        pagerAdapter.notifyDataSetChanged()
        // Sets the offscreen page limit to the channel count, so the pager keeps every channel's
        // page alive once it is created.
        viewPager.offscreenPageLimit = list.size
        val sex = CachePrefs.getCateSex()
        val index = list.indexOfFirst { it.sex == sex }
        // Index 0 is already the current page, and -1 (no channel with the stored sex) leaves the
        // page as it is. Example: channel sexes [1, 2] with stored sex 2 give index 1, the second
        // tab.
        if (index > 0) viewPager.currentItem = index
    }

    override fun onShow() {
    }

    override fun onDismiss() {
    }

    inner class ChannelAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        /**
         * The pager calls this whenever a page is needed, and each call creates a new fragment
         * from that channel's arguments.
         */
        override fun getItem(position: Int): Fragment = SexFragment.newInstance(channels[position])

        override fun getCount(): Int = channels.size

        override fun getPageTitle(position: Int): CharSequence = channels[position].name
    }
}
