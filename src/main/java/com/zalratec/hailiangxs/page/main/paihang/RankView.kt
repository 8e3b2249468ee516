/*
 * Shows ranking categories as tabs over a pager of RankFragment pages, chosen by the gender stored
 * in CachePrefs. onCreate registers for events, inflates the layout, builds a MyAdapter through
 * initView and then calls getRank. getRank fills the adapter from the network or, if the request
 * fails, from the cache for that gender. A RankChangeEvent rereads the gender, drops the old tab
 * list and repeats initView and getRank. The view stays registered with EventBus from onCreate
 * until onDestory.
 */
package com.zalratec.hailiangxs.page.main.paihang

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SizeUtils
import com.gyf.barlibrary.ImmersionBar
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.StatLabels
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.bean.CateRankResp
import com.zalratec.hailiangxs.bean.RankChangeEvent
import com.zalratec.hailiangxs.commonViews.TitleView
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.manager.CachePrefs
import com.zalratec.hailiangxs.page.main.view.ContentView
import com.zalratec.hailiangxs.utils.LogUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RankView(context: Context) : ContentView(context) {
    /**
     * Read at construction and again on each RankChangeEvent; getRank compares the gender it asked
     * for against this value to drop stale answers.
     */
    var gender = CachePrefs.getCateSex();
    /**
     * Holds the fragment last created for each tab position; getItem overwrites the entry when the
     * pager rebuilds that page.
     */
    private var fragmentMap: HashMap<Int, RankFragment> = HashMap<Int, RankFragment>()
    var mDataList: List<CateRankResp.CateRankBean> = ArrayList<CateRankResp.CateRankBean>()
    /**
     * Emptied on every gender change in onRankChange.
     */
    var loaderMap: HashMap<Int, MutableList<Books.Book>> = HashMap<Int, MutableList<Books.Book>>()
    private var pagerAdapter: MyAdapter? = null

    override fun getPageName(): String? {
        return StatLabels.RANK_PAGE
    }

    override fun initStatusBar() {
        // The status bar is transparent and the window does not fit it, which is why initView
        // pushes the title bar down by the status bar height.
        ImmersionBar.with(context as Activity).transparentStatusBar().fitsSystemWindows(false).statusBarDarkFont(true).init()
    }

    override fun onCreate() {
        EventBus.getDefault().register(this)
        LayoutInflater.from(context).inflate(R.layout.activity_rank, this, true)
        // The layout must be inflated before initView looks up its views, and initView must run
        // before getRank so pagerAdapter is set when the answer arrives.
        initView()
        getRank()
    }

    fun initView() {
        val height = SizeUtils.dp2px(50.0f)
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        layoutParams.setMargins(0, BarUtils.getStatusBarHeight(), 0, 0)
        findViewById<TitleView>(R.id.title_bar).layoutParams = layoutParams
        val fragmentManager = (context as BaseActivity).getSupportFragmentManager();
        // A fresh adapter on each call; after a gender change it replaces the previous one on the
        // same ViewPager and TabLayout.
        pagerAdapter = MyAdapter(fragmentManager)
        findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout);
        tabLayout.setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
    }

    private fun getRank() {
        (context as BaseActivity).showLoading()
        // The gender asked for; an answer that arrives after a gender change fills no tabs.
        val sex = gender
        //2表示排行
        BookApi.getInstance()
                .getCateRank(2, sex)
                .subscribe(object : ResponseSubscriber<CateRankResp>() {
                    override fun onSuccess(cateRankResp: CateRankResp?) {
                        super.onSuccess(cateRankResp)
                        if (sex == gender && cateRankResp != null && cateRankResp.result != null) {
                            pagerAdapter?.updateData(cateRankResp.result)
                        }
                        //按性别缓存，2表示“排行”
                        CachePrefs.setCateRank(cateRankResp, sex, 2)
                    }

                    override fun onFinish(success: Boolean, resp: CateRankResp?, err: Throwable?) {
                        super.onFinish(success, resp, err)
                        (context as BaseActivity).hideLoading()
                    }

                    // Falls back to the answer last cached for this gender under ranking type 2,
                    // so tabs can still fill offline; nothing changes if no cache exists or the
                    // gender has changed meanwhile.
                    override fun onError(throwable: Throwable?) {
                        super.onError(throwable)
                        val rankResp: CateRankResp? = CachePrefs.getCateRank(sex, 2)
                        if (sex == gender && rankResp?.result != null) {
                            pagerAdapter?.updateData(rankResp.result)
                        }
                    }
                })
    }

    override fun onDestory() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread because the handler rebuilds views and the adapter.
     */
    @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun onRankChange(event: RankChangeEvent) {
        loaderMap.clear()
        gender = CachePrefs.getCateSex()
        // The tabs of the previous gender go too, so the new adapter builds no page from them.
        mDataList = ArrayList()
        initView();
        getRank()
        LogUtils.e("========>>> 排行榜免广告")
    }

    inner class MyAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            // Each call creates a new fragment that learns its tab from the position argument.
            val fragment = RankFragment(this@RankView)
            val bundle = Bundle()
            bundle.putInt("position", position)
            fragment.arguments = bundle
            fragmentMap[position] = fragment
            return fragment
        }

        override fun getCount(): Int {
            return mDataList.size
        }

        private fun createTabView(position: Int): View {
            val inflater =
                context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
                ) as LayoutInflater
            val tabView = inflater.inflate(R.layout.fg_top_style, null);
            val textView = tabView.findViewById<TextView>(R.id.tab_title)
            textView.text = mDataList[position].type_name
            return tabView
        }

        /**
         * notifyDataSetChanged comes first so the TabLayout, linked by setupWithViewPager,
         * recreates its tabs for the new count before each gets a custom view. With 4 tabs,
         * indexes 0 to 3 get views and offscreenPageLimit becomes 4, keeping every page alive. An
         * empty list runs the loop zero times.
         */
        fun updateData(tabs: List<CateRankResp.CateRankBean>) {
            mDataList = tabs
            notifyDataSetChanged()
            var size = tabs.size
            for (index in 0..size - 1) {
                val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
                val tabAt = tabLayout.getTabAt(index)
                val createTabView = createTabView(index)
                tabAt?.setCustomView(createTabView)
            }

            val viewPager = findViewById<ViewPager>(R.id.viewPager)
            //设置 ViewPager 缓存页面的数量
            viewPager.offscreenPageLimit = tabs.size
        }
    }

    /**
     * Showing or hiding triggers no reload; data loads only through onCreate and a
     * RankChangeEvent.
     */
    override fun onShow() {

    }

    override fun onDismiss() {

    }


}
